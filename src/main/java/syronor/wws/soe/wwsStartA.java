/*
 * Full-screen activity that hosts the game view and forwards each lifecycle callback to it after
 * running the platform's own handler. The native graphics library is loaded once, when the class
 * is initialized, before any instance is created.
 */
package syronor.wws.soe;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

public class wwsStartA extends Activity
{
    private wwsMainA mainClass;

    static
    {
        System.loadLibrary("GraphicsGL");
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Toast.makeText(wwsStartA.this ,"阿明分享，更多免费游戏\n 请访问 freegames.example " , Toast.LENGTH_LONG).show();
        Toast.makeText(wwsStartA.this ,"阿明分享，更多免费游戏\n 请访问 freegames.example " , Toast.LENGTH_LONG).show();

        super.onCreate(savedInstanceState);

        //for no title.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, so the title bar is removed first
        // and the view is set afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make instance
        mainClass = new AppMain(this);

        // The view becomes the whole content, and the lifecycle methods below reach it through
        // mainClass.
        setContentView(mainClass);

        // The billing interface is initialized last, after the content view is in place.
        GameInterface.initializeApp(this);
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onRestart()
    {
        super.onRestart();
        mainClass.restartMain();
    }

    protected void onResume()
    {
        super.onResume();
        mainClass.resumeMain();
    }

    protected void onPause()
    {
        super.onPause();
        mainClass.pauseMain();
    }

    protected void onStop()
    {
        super.onStop();
        mainClass.stopMain();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        mainClass.destroyMain();
    }

    public void onLowMemory()
    {
        super.onLowMemory();
        mainClass.lowMemoryMain();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mainClass.onWindowFocusChanged(hasFocus);
    }
}
