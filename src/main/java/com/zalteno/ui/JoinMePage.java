package com.zalteno.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.tna.apps.R;

/**
 * Activity with a title bar above its content. Subclasses set the title with setNavTitle and the
 * content with setNavContentView; setContentView replaces both.
 */
public class JoinMePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_me_page);
    }

    public void setNavTitle(int aTitleStringId) {
        setNavTitle(getString(aTitleStringId));
    }

    public void setNavTitle(String aTitle) {
        TextView title_label = (TextView) findViewById(R.id.title);
        title_label.setText(aTitle);
    }

    public void setNavContentView(int aLayoutId) {
        ViewGroup content_view = (ViewGroup) findViewById(R.id.nav_content);
        content_view.removeAllViews();
        getLayoutInflater().inflate(aLayoutId, content_view);
    }
}
