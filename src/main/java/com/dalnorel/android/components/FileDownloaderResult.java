package com.dalnorel.android.components;

/**
 * Both callbacks run on the UI thread, before and after one FileDownloader run.
 */
public interface FileDownloaderResult {
    void beforeFetch(FileDownloader caller);

    /**
     * Dosya işlemleri bittikten sonra
     *
     * @param path    İndirilen/çekilen dosyanın iç dizindeki adres bilgisi.
     */
    void afterFetch(String path, boolean success);
}
