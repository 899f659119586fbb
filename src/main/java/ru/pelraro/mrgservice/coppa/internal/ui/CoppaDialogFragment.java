/*
 * Full-screen dialog that hosts the COPPA flow in a WebView with a loader overlay. onCreate reads
 * the options and result receiver from the arguments and builds a CoppaPresenter around the shared
 * EmailStorage, dismissing itself if any of these is missing. onViewCreated then wires the WebView
 * to CoppaWebViewClient and opens either the check page for the newest stored email or the
 * birthday page. onDestroyView clears presenter.view, which the async callbacks check before
 * touching the UI, and the back key steps to the current page's target page or reports a user
 * cancellation and closes.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sellevan.antique.android.R;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.coppa.MRGSCOPPA;
import ru.pelraro.mrgservice.coppa.internal.CoppaImpl;
import ru.pelraro.mrgservice.coppa.internal.EmailEntry;
import ru.pelraro.mrgservice.coppa.internal.EmailStorage;
import ru.pelraro.mrgservice.coppa.internal.ResultHandler;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.BirthdayPage;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.Page;
import ru.pelraro.mrgservice.coppa.internal.ui.pages.PagePresenter;
import ru.pelraro.mrgservice.coppa.internal.utils.DismissListener;

public final class CoppaDialogFragment extends DialogFragment implements CoppaView {
    public CoppaPresenter presenter;
    public WebView webView;
    public View loaderView;
    public TextView loaderText;

    public CoppaDialogFragment() {
    }

    /**
     * Returns the application context rather than the activity; showAlert uses getActivity()
     * instead because an alert needs an activity context.
     */
    @Override
    public Context getContext() {
        return this.getActivity().getApplicationContext();
    }

    @Override
    public int getTheme() {
        return R.style.CoppaDialogTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MRGSCoppaDialog", "onCreate");
        // extracted stays true only if both parcelables were read and the storage exists; every
        // false path ends in dismissAllowingStateLoss below.
        boolean extracted = false;
        Bundle arguments = this.getArguments();
        CoppaOptions options = null;
        ResultReceiver callback = null;
        if (arguments != null && !arguments.isEmpty()) {
            try {
                options = arguments.getParcelable("coppa_options");
                callback = arguments.getParcelable("callback");
                extracted = true;
            } catch (Throwable t) {
                Log.d("MRGSCoppaDialog", "Extract arguments, failed: " + t);
            }

            if (extracted) {
                // The storage comes from the CoppaImpl singleton, not from the arguments, so it
                // can be null even when the arguments are complete.
                EmailStorage storage = ((CoppaImpl)MRGSCOPPA.getInstance()).storage;
                if (storage != null) {
                    this.presenter = new CoppaPresenter(this, options, storage, callback);
                } else {
                    Log.d("MRGSCoppaDialog", "Get storage, failed: cause storage is null");
                    extracted = false;
                }
            }
        } else {
            Log.d("MRGSCoppaDialog", "Arguments cannot be null or empty");
        }

        if (!extracted) {
            Log.d("MRGSCoppaDialog", "Couldn't extract arguments, so close the dialog");
            // The state-loss variant keeps the dismissal from throwing if the activity state has
            // already been saved.
            this.dismissAllowingStateLoss();
        }

    }

    @Override
    public void onDestroyView() {
        // Only the view reference is dropped; the presenter keeps running, and its callbacks skip
        // UI work once they see view is null.
        if (this.presenter != null) {
            this.presenter.view = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_coppa, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(this.getActivity(), this.getTheme()) {
            @Override
            public void onBackPressed() {
                // With no presenter, onCreate has already asked to dismiss, so the back key does
                // nothing.
                if (!CoppaDialogFragment.this.isDetached() && CoppaDialogFragment.this.presenter != null) {
                    CoppaPresenter presenter = CoppaDialogFragment.this.presenter;
                    PagePresenter pages = presenter.pages;
                    Page currentPage = pages.currentPage;
                    // When getTargetPage() is non-null, the page stored under that value in
                    // pages.pages is shown; only a page without a target ends the flow with error
                    // code 5 and closes the dialog.
                    boolean hasTarget = currentPage != null && currentPage.getTargetPage() != null;
                    if (hasTarget) {
                        Page targetPage = pages.currentPage;
                        if (targetPage != null) {
                            pages.showPage(pages.pages.get(targetPage.getTargetPage()));
                        }
                    } else {
                        ResultHandler.sendError(presenter.resultReceiver, new MRGSError(5, "User closed the COPPA dialog"));
                        presenter.dismissView();
                    }
                }

            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = this.getDialog().getWindow();
        if (window != null) {
            int deviceSdk = Build.VERSION.SDK_INT;
            if (deviceSdk >= Build.VERSION_CODES.KITKAT) {
                // The translucent status bar lets the dialog content draw behind it.
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            if (deviceSdk >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                // Lets content extend into the cutout area.
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        this.webView = view.findViewById(R.id.web_view);
        this.loaderView = view.findViewById(R.id.loader_view);
        this.loaderText = view.findViewById(R.id.loader_text);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new CoppaWebViewClient(this.presenter));
        this.webView.setWebChromeClient(new CoppaChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setMinimumFontSize(1);
        this.webView.getSettings().setMinimumLogicalFontSize(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.webView.getSettings().setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        CoppaPresenter presenter = this.presenter;
        // presenter is null when onCreate failed, in which case the dialog is already being
        // dismissed and no page is opened.
        if (presenter != null && presenter.view != null) {
            ((CoppaDialogFragment)presenter.view).showLoader("Loading...");
            EmailEntry lastEmail = null;

            // The most recently stored email wins
            for (EmailEntry email : presenter.storage.getEmails()) {
                // Ties keep the earlier entry because the comparison is strict; for example,
                // timestamps 100, 250 and 250 pick the first 250.
                if (lastEmail == null || email.timestamp > lastEmail.timestamp) {
                    lastEmail = email;
                }
            }

            presenter.lastEmail = lastEmail;
            // A stored email has already been sent, so the flow resumes at the check page instead
            // of starting again from the birthday page.
            if (lastEmail != null) {
                presenter.pages.showCheckResult(lastEmail.email);
            } else {
                PagePresenter pages = presenter.pages;
                Page initialPage = pages.pages.get(BirthdayPage.class);
                Log.d("MRGSCOPPA.Navigation", "show page: birthday");
                pages.showPage(initialPage);
            }
        }

    }

    /**
     * Left empty without calling super, so nothing is written into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Skipped when detached or without an activity; the alert cannot be cancelled by back or an
     * outside touch, which leaves the OK button as the only way to close it.
     */
    public void showAlert(String title, String message) {
        if (!this.isDetached()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                new AlertDialog.Builder(activity, R.style.CoppaAlertTheme).setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DismissListener())
                        .create().show();
            }

        }
    }

    /**
     * isDetached() is the only guard, and loaderView and loaderText are assigned in onViewCreated,
     * so neither loader method may run before then.
     */
    public void showLoader(String text) {
        if (!this.isDetached()) {
            this.loaderText.setText(text);
            // hideLoader uses View.INVISIBLE, so the loader keeps its layout space.
            this.loaderView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoader() {
        if (!this.isDetached()) {
            this.loaderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops the current page load first, then dismisses with the state-loss variant so that this
     * also works after state has been saved.
     */
    public void dismissDialog() {
        if (!this.isDetached()) {
            this.webView.stopLoading();
            this.dismissAllowingStateLoss();
        }
    }
}
