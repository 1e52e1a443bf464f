/*
 * Streams a multipart body while reporting how many bytes have gone out. writeTo hands the parent
 * entity a counting filter around the real stream. Every write then adds to a running total that
 * starts from zero on each writeTo call and goes to whichever listener is set at that moment.
 */
package com.ixvitro.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** MultipartEntity that reports the bytes written while uploading. */
public class RingMultiPartEntity extends MultipartEntity {

    private volatile ProgressListener mListener;

    public void setProgressListener(ProgressListener listener) {
        mListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            private long transferred;

            // The inherited array write would pass bytes one at a time through write(int). Here
            // 4096 bytes go out in one call and add 4096 once.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                count(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count(1);
            }

            private void count(int len) {
                transferred += len;
                // The volatile field is read once, so a listener cleared from another thread
                // cannot turn null between the check and the call.
                ProgressListener listener = mListener;
                if (listener != null) {
                    listener.transferred(transferred);
                }
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
