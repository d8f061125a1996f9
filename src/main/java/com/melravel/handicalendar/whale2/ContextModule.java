/*
 * Dagger module that hands the Context given at construction to the graph as its
 * root-application-scoped Context binding.
 */
package com.melravel.handicalendar.whale2;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ContextModule {

    private Context mContext;

    public ContextModule(Context context) {
        mContext = context;
    }

    @Provides @RootApplicationScope
    Context getContext() {
        return mContext;
    }
}
