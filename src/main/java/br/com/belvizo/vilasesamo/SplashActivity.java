/*
 * Shows the splash screen and, after a 2000 ms delay, opens MainActivity. The static hasStarted
 * flag makes the splash finish itself when it is resumed again after that.
 */
package br.com.belvizo.vilasesamo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity  extends AppCompatActivity {
    /**
     * Static, so the value outlives this activity instance for the life of the process.
     */
    private static boolean hasStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hasStarted = true;
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasStarted) finish();
    }
}
