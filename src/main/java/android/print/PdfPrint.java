/*
 * Drives a PrintDocumentAdapter by hand instead of through the print dialog. print asks onLayout
 * with the stored attributes, and only once layout finishes does it open path/fileName and call
 * onWrite for all pages into that descriptor. A successful write reports the file's absolute path
 * through CallbackPrint.success. A layout failure, a failure to open the file and a write failure
 * each report onFailure. Both write outcomes close the descriptor first through close.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a PrintDocumentAdapter lays out straight to a PDF file, without the print dialog.
 * It lives in android.print because the layout and write callbacks can only be made from there.
 */
public class PdfPrint {

    /**
     * Page size, resolution and margins handed to the adapter's layout pass; set once in the
     * constructor.
     */
    private final PrintAttributes printAttributes;

    public interface CallbackPrint {
        void success(String path);

        void onFailure();
    }

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void print(final PrintDocumentAdapter printAdapter, final File path, final String fileName, final CallbackPrint callback) {
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(path, fileName);
                final ParcelFileDescriptor output;
                try {
                    // MODE_TRUNCATE discards any earlier content of a file with the same name, so
                    // a shorter PDF leaves no stale trailing bytes.
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                } catch (IOException e) {
                    Log.e("PdfPrint", "Message is : " + e.getMessage());
                    callback.onFailure();
                    return;
                }
                // ALL_PAGES requests every page the layout produced; the CancellationSignal is
                // never cancelled here.
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // Closing before reporting success means the caller gets the path only
                        // after the descriptor is released.
                        close(output);
                        callback.success(file.getAbsolutePath());
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(output);
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                callback.onFailure();
            }
        }, null);
    }

    /**
     * Swallows a close error with a log so it cannot change the outcome already chosen by the
     * caller.
     */
    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e("PdfPrint", "Message is : " + e.getMessage());
        }
    }
}
