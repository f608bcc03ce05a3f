package app.base;

import android.app.Application;

/**
 * Common base of the application class; ZopimBaseApplication builds on it and does all of the
 * start-up work in its own onCreate.
 */
public abstract class BaseApplication extends Application {
}
