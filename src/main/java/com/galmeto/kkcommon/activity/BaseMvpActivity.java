/*
 * An activity base that creates its presenter by reflection in onCreate when the subclass is
 * annotated with PresenterBinding, then attaches context and view to it. onDestroy detaches and
 * destroys it. Without the annotation, presenter stays null.
 */
package com.galmeto.kkcommon.activity;

import android.os.Bundle;

import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.mvp.MvpPresenter;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.kkcommon.mvp.PresenterBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * VIEW类，用户负责实现UI绘制和用户交互
 */

public class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends BaseActivity {
    protected  P presenter;

    @Override
    protected BaseActivityCallback initCallback(){
        return super.initCallback();
    }



    boolean hasPresenterAnnotation() {
        PresenterBinding presenterBinding = getClass().getAnnotation(PresenterBinding.class);
        return presenterBinding != null;

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.hasPresenterAnnotation()) {
            // The presenter class is the second type argument of the subclass's generic superclass
            Type type = ((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[1];

            try {
                // Example: for FooActivity extends BaseMvpActivity<FooView, FooPresenter>, type
                // argument 1 is FooPresenter, whose toString is "class " plus its qualified name.
                // Removing those 6 characters gives the name for Class.forName. The concrete class
                // must extend BaseMvpActivity directly with both arguments as classes, and the
                // presenter needs an accessible no-argument constructor.
                this.presenter = (P) Class.forName(type.toString().substring("class ".length())).newInstance();
                this.presenter.attachContext(this);
                this.presenter.onCreate();
            } catch (InstantiationException instantiationexception) {
                instantiationexception.printStackTrace();
            } catch (IllegalAccessException illegalaccessexception) {
                illegalaccessexception.printStackTrace();
            } catch (ClassNotFoundException classnotfoundexception) {
                classnotfoundexception.printStackTrace();
            }

            this.presenter.attachView((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.hasPresenterAnnotation()) {
            this.presenter.detachView();
            this.presenter.onDestroy();
        }
    }
}
