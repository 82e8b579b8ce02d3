/*
 * A ListActivity base that forwards its lifecycle to an ActivityCallback, wraps its base context
 * in ActivityContextWrapper and autowires its fields on create. Each lifecycle override calls the
 * callback before the framework method. After onSaveInstanceState it calls noteStateNotSaved on
 * the framework's fragment controller by reflection and caches the lookup. In debug mode a resumed
 * instance starts the main activity by class name and finishes itself.
 */
package com.galmeto.kkcommon.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.galmeto.complib.service.AutowiredService;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * VIEW类，用户负责实现UI绘制和用户交互
 */

public class BaseListActivity extends ListActivity implements StatusBarColorProvider {
    /**
     * Set during field initialization, before any subclass constructor or subclass field
     * initializer runs, so an overriding createCallback must not depend on subclass fields.
     */
    protected ActivityCallback callback = createCallback();
    private String[] fragmentActivityNames = new String[]{"Activity", "FragmentActivity"};
    /**
     * Cached with fragments by the first successful lookup, so later saves skip the reflective
     * search.
     */
    private Method noteStateNotSavedMethod;
    private Object fragments;

    protected BaseActivityCallback createCallback() {
        return new BaseActivityCallback(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A failure is only logged, and onCreate continues without autowired fields.
            AutowiredService.Factory.getInstance().create().autowire(this);
        } catch (Exception e) {
            Logger.error("jdoe", "is a no autowired value activity");
        }
        // The callback runs before super.onCreate, so activity registration and the status bar
        // check in BaseActivityCallback come before the framework's create.
        callback.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void onDestroy() {
        callback.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        callback.onResume();
        super.onResume();
        // While isDebugEnabled is true, every resume of this activity starts the main activity and
        // finishes this one.
        if (AppInitializer.isDebugEnabled()) {
            launchMainActivity();
        }
    }

    protected void launchMainActivity() {
        try {
            // If the class is missing, the stack trace is printed and no activity starts, but
            // finish below still runs through the overridden finish and callback.onFinish.
            Intent intent = new Intent(this, Class.forName("com.galmeto.kk.main.MainActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onPause() {
        callback.onPause();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        callback.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        callback.onFinish();
        super.finish();
    }



    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so that ActivityContextWrapper.isContextDestroyed and
        // destroy listeners work for this activity.
        super.attachBaseContext(new ActivityContextWrapper(newBase));
    }


    /**
     * Zero tells BaseActivityCallback to leave the status bar alone.
     */
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        notifyFragmentsStateNotSaved();
    }


    // Reflectively calls the fragment manager's noteStateNotSaved() after the state has been saved
    private void notifyFragmentsStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        try {
            if (noteStateNotSavedMethod != null && fragments != null) {
                noteStateNotSavedMethod.invoke(fragments);
                return;
            }

            // Walks up from the runtime class until it reaches a superclass whose simple name is
            // Activity or FragmentActivity. For a plain subclass of this class, the walk stops at
            // Activity.
            Class superClass = getClass();
            do {
                superClass = superClass.getSuperclass();
            } while (!(fragmentActivityNames[0].equals(superClass.getSimpleName()) || fragmentActivityNames[1].equals(superClass.getSimpleName())));
            Field fragmentField = findField(superClass, "mFragments");
            if (fragmentField != null) {
                fragments = fragmentField.get(this);
                noteStateNotSavedMethod = findMethod(fragments, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragments);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Looks only in the given class itself. A missing field or a null class throws
     * NoSuchFieldException, which the caller's catch absorbs.
     */
    private Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException();
        }


        try {
            Field field = clazz.getDeclaredField(name);
            if (field != null) {
                field.setAccessible(true);
                return field;
            }
        } finally {
            clazz.getSuperclass();
        }

        return null;
    }

    private Method findMethod(Object instance, String name, Class... parameterTypes) {
        // Searches the runtime class and its superclasses, stopping before Object. The first
        // declared match is made accessible and returned; if there is none, the result is null.
        for (Class clazz = instance.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                //this is ok

            }

        }


        return null;
    }
}
