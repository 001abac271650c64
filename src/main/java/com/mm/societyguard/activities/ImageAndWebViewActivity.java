/*
 * Displays either an image or a web page, chosen from the "imagePath" and "webPath" intent extras.
 * An image path wins over a web path; with neither, an error toast is shown and the screen closes.
 * Images go to a Fresco SimpleDraweeView, either straight from a full URL or through an
 * ImageUrlProvider URL sized at twice the screen dimensions. Pages load in a WebView with
 * JavaScript, zoom and file access turned on, and only when the network is available.
 */
package com.mm.societyguard.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mm.societyguard.R;
import com.mm.societyguard.utilities.ImageUrlProvider;
import com.mm.societyguard.utilities.NetworkUtils;
import com.mm.societyguard.utilities.ScreenSize;
import com.mm.societyguard.utilities.UrlLoadingWebViewClient;

public class ImageAndWebViewActivity extends BaseActivity {
    private LinearLayout mainLayout;
    private SimpleDraweeView imageView;
    private WebView webView;

    private String imagePath = "";
    private String webPath = "";

    private ImageUrlProvider urlBuilder;

    /**
     * Zero until computeImageSize runs; it then holds twice the screen size, e.g. a 1080x1920
     * screen gives 2160x3840.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;

    private ProgressDialog progressDialog = null;

    private void showProgressDialog(boolean setTitle) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        if (setTitle) {
            progressDialog.setTitle(getResources().getString(R.string.progress_title_please_wait));
        }
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
    }

    private void computeImageSize() {
        maxWidth = ScreenSize.getInstance().getScreenWidth(this);
        maxHeight = ScreenSize.getInstance().getScreenHeight(this);
        maxWidth = maxWidth * 2;
        maxHeight = maxHeight * 2;
    }

    private void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);

        snackbar.show();
    }

    private void loadImage(String imagePath) {
        webView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // Matches the scheme anywhere in the string, not only as a prefix; such paths skip
        // ImageUrlProvider and are shown as given.
        if (imagePath.contains("http://") || imagePath.contains("https://")) {
            imageView.setImageURI(imagePath);
        } else {
            Uri uri = Uri.parse(urlBuilder.getImageUrl(imagePath, maxWidth, maxHeight));
            // Use the cached image when it is already on disk
            DataSource<Boolean> result = Fresco.getImagePipeline().isInDiskCache(uri);
            if (result != null && result.isFinished() && result.getResult()) {
                // Both branches ask for the image at maxWidth x maxHeight; the cached branch
                // builds its URI through getImageUri instead.
                imageView.setImageURI(getImageUri(imagePath, maxWidth, maxHeight,false));
            } else {
                imageView.setImageURI(Uri.parse(urlBuilder.getImageUrl(imagePath, maxWidth, maxHeight)));
            }
        }
    }

    private void loadWebPage(String webPath) {
        webView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        webView.getSettings().setBuiltInZoomControls(true);
        UrlLoadingWebViewClient urlLoadingWebViewClient = new UrlLoadingWebViewClient();
        webView.setWebViewClient(urlLoadingWebViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(getResources().getColor(R.color.app_color_screen_background));
        webView.setPadding(0, 0, 0, 0);
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog(false);
            // onCreate only passes a non-empty path, so this else case is reached only by a path
            // made of whitespace.
            if (webPath != null && !webPath.trim().isEmpty()) {
                webView.loadUrl(webPath);
            } else {
                webView.setVisibility(View.GONE);
            }

            // loadUrl returns before the page has finished loading, so the spinner shown above is
            // closed straight away.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        } else {
            showNoInternetSnackbar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_and_web_view);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        imageView = (SimpleDraweeView) findViewById(R.id.imageView);
        webView = (WebView) findViewById(R.id.webView);

        urlBuilder = new ImageUrlProvider(this);

        // With no extras at all, nothing is loaded and the activity stays open.
        if (getIntent().getExtras() != null) {
            imagePath = getIntent().getExtras().getString("imagePath");
            webPath = getIntent().getExtras().getString("webPath");
            // Must run before loadImage, whose sized URL uses maxWidth and maxHeight.
            computeImageSize();
            if (imagePath != null && !imagePath.isEmpty()) {
                loadImage(imagePath);
            } else if (webPath != null && !webPath.isEmpty()) {
                loadWebPage(webPath);
            } else {
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT).show();
                // The toast stays on screen after the activity has finished.
                this.finish();
            }
        }
    }
}
