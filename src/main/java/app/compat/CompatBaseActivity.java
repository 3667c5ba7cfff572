package app.compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity that the app's activities build on.
 */
public abstract class CompatBaseActivity extends AppCompatActivity {
}
