/*
 * Base activity that, on creation, registers itself with ListenerRegistry, sets its layout, fills
 * annotated view fields and then hands control to subclass hooks, and unregisters itself on
 * destruction. The layout comes from getLayoutId when that returns nonzero, otherwise from a
 * LayoutResource annotation on the concrete class. Views are looked up only after the content view
 * is set, so onViewsReady and onCreateWithIntent both see injected fields.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;

import app.util.ListenerRegistry;

public abstract class BaseActivity extends app.compat.CompatBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListenerRegistry.addListener(this);

        // Order matters here: injectViews relies on findViewById, which finds nothing until a
        // content view exists, and both subclass hooks run only after injection.
        initContentView();
        injectViews();
        onViewsReady();

        onCreateWithIntent(savedInstanceState, getIntent());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, undoing the registration made at the start of
        // onCreate.
        ListenerRegistry.removeListener(this);

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods that can be override by derived activities
    ////////////////////////////////////////////////////////////////////////////

    protected int getLayoutId() {
        return 0;
    }

    protected void onCreateWithIntent(Bundle savedInstanceState, Intent intent) {}

    protected void onViewsReady() {}

    ////////////////////////////////////////////////////////////////////////////
    // Helpers
    ////////////////////////////////////////////////////////////////////////////

    private void initContentView() {
        int layoutId;

        // getLayoutId wins whenever it is nonzero, even if negative; the annotation is consulted
        // only when it returns 0.
        if (getLayoutId() != 0) {
            // layout ID is returned by derived class
            layoutId = getLayoutId();
        } else {
            // layout ID is defined by annotation
            Class<?> classObj = getClass();
            if (!classObj.isAnnotationPresent(app.inject.LayoutResource.class)) {
                // no annotation is defined, doing nothing
                return;
            }
            app.inject.LayoutResource annotation = classObj.getAnnotation(app.inject.LayoutResource.class);
            layoutId = annotation.value();
            if (layoutId <= 0) {
                // invalid layout ID, doing nothing
                return;
            }
        }

        setContentView(layoutId);
    }

    private void injectViews() {
        // Only fields declared by the concrete class are scanned, so annotated fields in
        // intermediate superclasses are not injected.
        Field[] fields = getClass().getDeclaredFields();

        for (Field field : fields) {
            if (field.isAnnotationPresent(app.inject.ViewResource.class)) {
                // field is annotated, retrieving view ID
                app.inject.ViewResource annotation = field.getAnnotation(app.inject.ViewResource.class);
                int viewId = annotation.value();
                if (viewId <= 0) {
                    // invalid view ID, skipping this field
                    continue;
                }
                // allow setting non-public fields
                field.setAccessible(true);
                try {
                    // inject view object
                    field.set(this, findViewById(viewId));
                } catch (IllegalAccessException e) {
                    // A failed set is only logged, and the field keeps whatever value it had
                    // before.
                    e.printStackTrace();
                }
            }
        }
    }
}
