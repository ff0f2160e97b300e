/*
 * The launcher activity: it shows WikiFragment as its whole content.
 */
package com.belberel.street;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, WikiFragment.newInstance()).commit();
        }
    }
}
