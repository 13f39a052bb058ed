/*
 * getInstance_ creates a new factory on every call and keeps the given context. init_ is empty
 * because the factory has no injected fields, so rebind only replaces the stored context.
 */
package de.galvetix.hornbach;

import android.content.Context;

public final class HornbachFragmentFactory_
    extends HornbachFragmentFactory
{

    private Context context_;

    private HornbachFragmentFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static HornbachFragmentFactory_ getInstance_(Context context) {
        return new HornbachFragmentFactory_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
