/*
 * Plugs into Glide as a loader for GlideUrl models. Each image address is first passed through
 * OurRequestManager.serverUrl and then fetched by the standard HttpUrlGlideUrlLoader. The nested
 * Factory creates the loader when Glide asks for one.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurRequestManager;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;

import java.io.InputStream;

/**
 * Glide 加载网络图片时，与 OurRequestManager 一样按服务器地址设置改写地址
 */
public class OurGlideUrlLoader extends HttpUrlGlideUrlLoader {

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build returns a new loader; the loader holds no state, so teardown has nothing
            // to release.
            return new OurGlideUrlLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Rebuilds the model from the rewritten string and passes width and height to the parent
        // unchanged.
        return super.getResourceFetcher(new GlideUrl(OurRequestManager.serverUrl(model.toStringUrl())), width, height);
    }
}
