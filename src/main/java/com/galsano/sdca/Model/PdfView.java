/*
 * Turns a WebView's content into a PDF file through PdfPrint and opens a saved PDF in an external
 * viewer. createWebPrintJob first checks write-storage permission on Android 6 and later; when it
 * is missing, it requests it and reports failure at once, so the caller has to start again after
 * the grant. Otherwise it builds A4 print attributes in the chosen orientation and relays
 * PdfPrint's success path or failure to the caller's Callback. openPdfFile does the same
 * permission check, but when it must request, it returns without opening anything or notifying
 * anyone.
 */
package com.galsano.sdca.Model;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

public class PdfView {
    /**
     * Passed to requestPermissions by both public methods; the grant result comes back to the
     * activity's onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Result sink for createWebPrintJob: success receives the file path reported by PdfPrint, and
     * failure carries no details.
     */
    public interface Callback {
        void success(String filePath);
        void failure();
    }

    public static void createWebPrintJob(final Activity activity, WebView webView, final File path, final String FileName, String orientation, final Callback callback ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermissions(permissions, REQUEST_CODE);
                // Failure is reported right after asking, so the print is not resumed
                // automatically when permission is later granted.
                callback.failure();
                return;
            }
        }
        // Stays null below KitKat; PdfPrint is still built with it, but neither print branch runs
        // then, so the callback never fires.
        PrintAttributes printAttributes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Only the text asLandscape(), in any letter case, selects landscape; any other
                // value gives portrait, and a null orientation throws here.
                if(orientation.equalsIgnoreCase("asLandscape()")) {
                    PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4.asLandscape();
                    // Both branches use a 72 by 72 dpi resolution, colour mode and zero minimum
                    // margins, differing only in page orientation.
                    printAttributes = new PrintAttributes.Builder().setMediaSize(size)
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 72, 72))
                            .setMinMargins(new PrintAttributes.Margins(0, 0 ,0, 0)).build();
                }else{
                    PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4.asPortrait();
                    printAttributes = new PrintAttributes.Builder().setMediaSize(size)
                            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 72, 72))
                            .setMinMargins(new PrintAttributes.Margins(0, 0 ,0, 0)).build();
                }
        }
        final PdfPrint pdfPrint = new PdfPrint(printAttributes);
        // From Lollipop the adapter is created with a document name; KitKat uses the older
        // no-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pdfPrint.print(webView.createPrintDocumentAdapter("Document"), path, FileName, new PdfPrint.CallbackPrint() {
                @Override
                public void success(String path) {
                    // PdfPrint's reported path is passed to the caller unchanged.
                    callback.success(path);
                }

                @Override
                public void onFailure() {
                    callback.failure();
                }
            });
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            pdfPrint.print(webView.createPrintDocumentAdapter(), path, FileName, new PdfPrint.CallbackPrint() {
                @Override
                public void success(String path) {
                    callback.success(path);
                }

                @Override
                public void onFailure() {
                    callback.failure();
                }
            });
        }

    }

    /**
     * Opens path in a chooser once storage permission is held; without it, the call only requests
     * permission and returns, so the caller must call again after the grant.
     */
    public static void openPdfFile(Activity activity, String title, String message, final String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermissions(permissions, REQUEST_CODE);
            } else {
                fileChooser(activity, path);
            }
        } else {
            fileChooser(activity, path);
        }
    }

    private static void fileChooser(Activity activity, String path) {
        File file = new File(path);
        Intent target = new Intent(Intent.ACTION_VIEW);
        // The URI comes from FileProvider under the authority com.package.name.fileprovider, which
        // has to match a provider declared for the app; getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths, and
        // nothing here catches it.
        target.setDataAndType(FileProvider.getUriForFile(activity, "com.package.name.fileprovider", file), "application/pdf");
        // Lets the chosen viewer read the content URI without holding storage permission itself.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = Intent.createChooser(target, "Open File");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the chooser, only the stack trace is logged and the user sees
            // nothing.
            e.printStackTrace();
        }

    }
}
