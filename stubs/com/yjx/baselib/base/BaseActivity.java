// Replacement for the outside base library com.yjx.baselib: the base screen every activity extends.
package com.yjx.baselib.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    public AppCompatActivity activity;
    private AlertDialog progressDialog;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        activity = this;
        initData(savedInstanceState);
        initView();
        initListener();
    }

    public void navigate(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void navigateWithBundle(Class<?> target, Bundle extras) {
        startActivity(new Intent(this, target).putExtras(extras));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String text) {
        hideProgressDialog();
        progressDialog = new AlertDialog.Builder(this).setMessage(text).setCancelable(false).show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
