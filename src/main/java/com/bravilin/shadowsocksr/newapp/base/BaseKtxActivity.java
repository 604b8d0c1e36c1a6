/*
 * onCreate registers the screen with ActivityCollector and builds the view model and binding from
 * the subclass's type arguments. It then sets the content, shows the view model's loading messages
 * in a progress dialog, and only after that runs the hooks. onDestroy dismisses the dialog and
 * unregisters the screen.
 */
package com.bravilin.shadowsocksr.newapp.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.bravilin.shadowsocksr.newapp.activity.ActivityCollector;
import com.bravilin.shadowsocksr.newapp.widget.CustomToolBar;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import me.hgj.mvvmhelper.base.BaseViewModel;

/**
 * A screen with its view model VM and its layout's binding VB, both named by the subclass: the
 * toolbar (when showToolBar()) above the binding's root, then initView, onBindViewClick and
 * onRequestSuccess.
 */
public abstract class BaseKtxActivity<VM extends BaseViewModel, VB extends ViewBinding> extends AppCompatActivity {
    public VM mViewModel;
    public VB mBind;
    private CustomToolBar mToolbar;
    private ProgressDialog loading;

    public abstract void initView(Bundle savedInstanceState);

    public boolean showToolBar() {
        return false;
    }

    public void onBindViewClick() {
    }

    public void onRequestSuccess() {
    }

    public void onLoadRetry() {
    }

    public VM getMViewModel() {
        return mViewModel;
    }

    public CustomToolBar getMToolbar() {
        return mToolbar;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.INSTANCE.addActivity(this);
        // Works only when the runtime class extends BaseKtxActivity directly with concrete types,
        // as EmitInfoActivity does; an intermediate generic subclass breaks the cast or the
        // indices.
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        // ViewModelProvider keeps the view model across configuration changes, so a rotation gets
        // the same instance.
        mViewModel = new ViewModelProvider(this).get((Class<VM>) types[0]);
        try {
            // A binding class without a static inflate(LayoutInflater) throws
            // NoSuchMethodException, which is rethrown below.
            mBind = (VB) ((Class<?>) types[1]).getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (showToolBar()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            mToolbar = new CustomToolBar(this);
            root.addView(mToolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            root.addView(mBind.getRoot(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            setContentView(root);
        } else {
            setContentView(mBind.getRoot());
        }
        // Null hides the dialog and any other message shows or replaces it; the observer stops
        // with this screen.
        mViewModel.getLoading().observe(this, message -> {
            if (message != null) showLoading(message);
            else dismissLoading();
        });
        // Runs after the content is set, so initView can find views and set fields that the next
        // two hooks use, like EmitInfoActivity's preferences.
        initView(savedInstanceState);
        onBindViewClick();
        onRequestSuccess();
    }

    public void showLoading() {
        showLoading("请求网络中...");
    }

    public void showLoading(String message) {
        // Ensures at most one dialog shows and none is left open without a reference.
        dismissLoading();
        loading = ProgressDialog.show(this, null, message);
    }

    public void dismissLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing on a destroyed activity leaks its window, so it goes first.
        dismissLoading();
        ActivityCollector.INSTANCE.removeActivity(this);
        super.onDestroy();
    }
}
