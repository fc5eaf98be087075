// Stand-in for the Baidu Frontia SDK, written for this project: the Application the SDK asks the
// app to extend. The push stand-in needs no start-up, so it adds nothing.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
