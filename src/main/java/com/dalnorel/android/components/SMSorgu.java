/*
 * Runs one SMDataSet operation off the UI thread through AsyncTask: onPreExecute shows an optional
 * progress dialog and notifies the SorguResult callback, doInBackground runs the dataset call
 * named by the first parameter, and onPostExecute hides the dialog and hands the result dataset
 * back. An AsyncTask runs only once, so each instance serves a single operation. setMessage,
 * setProgressDialog and setHataRapor take effect only if called before the wrapper method that
 * starts the task.
 */
package com.dalnorel.android.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public class SMSorgu extends AsyncTask<String, Void, SMDataSet> {
    private  ProgressDialog progressdialog;
    private SMDataSet sorguDataSet;
    private SorguResult sorguresult=null;
    private Activity mActivity;
    private boolean hataRapor = true;
    private boolean progressDialog = true;
    private SMDataSet returnDataset;
    private String message;



    /**
     * Registers RetDset as the result dataset of sorgu, so the operation fills RetDset, which
     * doInBackground then returns to onPostExecute.
     */
    public SMSorgu(Activity activity, SMDataSet sorgu,SMDataSet RetDset, SorguResult SorgRes) {
        mActivity = activity;
        sorguDataSet = sorgu;
        returnDataset = RetDset;
        sorgu.setResultDset(RetDset);
        sorguresult = SorgRes;
    }
    /**
     * Without an Activity no progress dialog is shown and the sessionOut call in onPostExecute is
     * skipped.
     */
    public SMSorgu(SMDataSet sorgu,SMDataSet RetDset, SorguResult SorgRes) {
        sorguDataSet = sorgu;
        returnDataset = RetDset;
        sorgu.setResultDset(RetDset);
        sorguresult = SorgRes;
    }

    @Override
    protected void onPreExecute()
    {
        if ( progressDialog && mActivity != null ) {
            progressdialog = new ProgressDialog(mActivity);
            if ( message != null ) {
                progressdialog.setMessage(message);
            } else {
                progressdialog.setMessage("Yükleniyor ...");
            }
            progressdialog.setIndeterminate(true);
            progressdialog.setCancelable(false);
            progressdialog.show();
        }
        sorguresult.onBeforeExecution(mActivity,sorguDataSet);
    }

    @Override
    protected SMDataSet doInBackground(String... params)
    {
        // An empty command does nothing and returns the result dataset without copying an error
        // onto it. callMetodXml takes three parameters and has no wrapper method, so it is started
        // by calling execute directly.
        if ( !params[0].trim().equals("") && !params[0].equals(null) ) {
            if ( params[0].trim().equals("callMethod") ) {
                sorguDataSet.callMethod(params[1].trim());
            } else if ( params[0].trim().equals("locate") ) {
                sorguDataSet.locate();
            } else if ( params[0].trim().equals("getResulDataSet") ) {
                sorguDataSet.getResulDataSet();
            } else if ( params[0].trim().equals("append") ) {
                sorguDataSet.append();
            } else if ( params[0].trim().equals("post") ) {
                sorguDataSet.post();
            } else if ( params[0].trim().equals("delete") ) {
                sorguDataSet.delete();
            } else if ( params[0].trim().equals("callMetodXml") ) {
                sorguDataSet.callMethod(params[1].trim(),params[2].trim());
            }
            // The query dataset's error state is copied to the returned dataset because
            // onPostExecute looks only at the result.
            returnDataset.setHata(sorguDataSet.getHata());
        }

        return returnDataset;
    }

    @Override
    public void onPostExecute(SMDataSet jsonResult)
    {
        if ( progressDialog && progressdialog!=null) {
            progressdialog.dismiss();
        }
        // When error reporting is on and the code equals "9997", a task that has an Activity calls
        // SMActivity.sessionOut; the callback below still receives the result.
        if ( jsonResult.isHata()) {
            if (hataRapor && jsonResult.getHata().getCode() != null && jsonResult.getHata().getCode().equals("9997")) {//session hatasıysa
                if ( mActivity != null ) {
                    SMActivity.sessionOut(mActivity);
                }
            }
        }
        sorguresult.onResultExecution(jsonResult);
    }

    public void locate(){
        execute("locate");
    }
    public void getResulDataSet(){
        execute("getResulDataSet");
    }
    public void callMethod(String methodname){
        execute("callMethod",methodname);
    }

 public void post(){
        execute("post");
    }
 public void append(){
        execute("append");
    }
 public void delete(){
        execute("delete");
    }

    public boolean isHataRapor() {
        return hataRapor;
    }

    public void setHataRapor(boolean hataRapor) {
        this.hataRapor = hataRapor;
    }
    public boolean isProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(boolean progressDialog) {
        this.progressDialog = progressDialog;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the static flag in SMSoap, so logging changes for every SMSoap instance, not only the
     * ones this task uses.
     */
    public void setXMLRapor(boolean state) {
        SMSoap.setXMLRapor(state);
    }

}
