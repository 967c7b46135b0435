package com.solrevo.mua.service;

/**
 * Runs UploadStoryBookService's uploads on the worker thread that the service starts.
 */
class UploadWorker implements Runnable {
    private final UploadStoryBookService service;

    UploadWorker(UploadStoryBookService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.uploadAll();
    }
}
