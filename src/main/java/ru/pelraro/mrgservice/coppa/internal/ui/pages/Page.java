/*
 * Base class for the dialog's HTML pages. Each subclass holds an asset path and turns action URLs
 * clicked in its page into navigation through the Navigator it is given.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

import ru.pelraro.mrgservice.utils.StreamUtils;

public abstract class Page {

    public final String assetPath;

    public final String htmlFile;

    public Page(String resources, String htmlFile) {
        this.assetPath = resources;
        this.htmlFile = htmlFile;
    }

    public Class<?> getTargetPage() {
        return null;
    }

    public abstract void handleUrl(Navigator navigator, String url);

    /**
     * Returns null when both reads fail. Subclasses that call replace on the result then throw,
     * and PagePresenter.showPage catches that.
     */
    public String getContent(Context context) throws AssertionError {
        String result = readAsset(context);

        // a second attempt if the first read gave nothing
        if (TextUtils.isEmpty(result)) {
            result = readAsset(context);
        }
        return result;
    }

    /**
     * Opens assetPath through the context's AssetManager; any failure is logged and yields null
     * instead of an exception.
     */
    public final String readAsset(Context context) {
        String content = null;
        try {
            AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open(assetPath);
            content = StreamUtils.readToString(inputStream);
        } catch (Exception e) {
            Log.e("MRGSCoppaDialog", "Could not open COPPA file: " + assetPath, e);
        }
        return content;
    }

}
