/*
 * Wraps one object and reads or writes its public fields by name through reflection, giving
 * string, integer and date views of the same object. The class is captured once at construction,
 * so only public fields, including inherited ones, can be reached. No method throws for a missing
 * or inaccessible field: each logs the exception at SEVERE and falls back to a default result or,
 * for writes, leaves the object unchanged.
 */
package com.dalnorel.android.components;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SMData
{
    private Object content = null;
    private Class contentClass = null;

    public SMData(Object newContent)
    {
        content = newContent;
        // A null argument fails here with NullPointerException, so a wrapper always holds a
        // non-null object.
        contentClass = content.getClass();
    }

    public Object getObject()
    {
        return content;
    }

    public String getString(String key)
    {
        // Returned unchanged when the field is missing, inaccessible or null, so callers get an
        // empty string rather than null.
        String result = "";

        try
        {
            Field f = contentClass.getField(key);
            try
            {
                if (f.get(content) != null)
                {
                    // Any field type is accepted; for example an Integer 42 comes back as "42".
                    result = f.get(content).toString();
                }
            }
            catch (IllegalAccessException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IllegalArgumentException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        catch (NoSuchFieldException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    public Integer getInteger(String key)
    {
        // Default for a missing or inaccessible field; a field that exists but holds null returns
        // null instead of 0.
        Integer result = 0;

        try
        {
            Field f = contentClass.getField(key);
            try
            {
                // The cast requires the field to hold an Integer; any other type raises
                // ClassCastException, which none of the handlers catch.
                result = (Integer) f.get(content);
            }
            catch (IllegalAccessException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IllegalArgumentException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        catch (NoSuchFieldException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    public Date getDate(String key)
    {
        // Stays null both for a missing field and for a field whose value is null, so callers
        // cannot tell the two apart.
        Date result = null;

        try
        {
            Field f = contentClass.getField(key);
            try
            {
                result = (Date) f.get(content);
            }
            catch (IllegalAccessException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IllegalArgumentException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        catch (NoSuchFieldException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }


    public void setValue(String key, Object value)
    {
        try
        {
            Field f = contentClass.getField(key);
            try
            {
                // A value whose type does not fit the field, or a final field, is rejected with an
                // exception that is logged, leaving the field unchanged.
                f.set(content, value);
            }
            catch (IllegalAccessException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (IllegalArgumentException ex)
            {
                Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        catch (NoSuchFieldException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SecurityException ex)
        {
            Logger.getLogger(SMData.class.getName()).log(Level.SEVERE, null, ex);
        }


    }
}
