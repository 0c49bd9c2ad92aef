// Stand-in for the download progress helper library (com.download.progress.helper): the listener
// that ProgressHelper calls on the main thread while a response body is read.
package com.download.progress.helper;

public abstract class ProgressListener {
    /** done is true once the body is read to its end (then bytesRead == contentLength when it was known). */
    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);
}
