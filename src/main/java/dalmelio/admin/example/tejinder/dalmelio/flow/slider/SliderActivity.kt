/*
 * Runs a first-launch flow: onCreate reads a first-run flag from PrefsStore. On the first run it
 * sets the flag, shows an auto-cycling image slider and offers sign-in, sign-up or skip buttons.
 * On later launches it goes straight to the notification list or the dashboard and finishes. The
 * session must be assigned in onCreate before initViews or onNewIntent read it, and the splash
 * layout must be set before initViews touches the synthetic view properties. Reaching the last
 * slide, or pressing any button, starts the next activity and finishes this one, so Back does not
 * return here.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.slider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import app.util.PrefsStore
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.Tricks.ViewPagerEx
import com.glide.slider.library.Animations.DescriptionAnimation
import com.production.qtsouq.R
import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import kotlinx.android.synthetic.main.activity_splash.*
import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.login.LoginActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.notificationlist.NotificatonActivity
import dalmelio.admin.example.tejinder.dalmelio.flow.signup.SignupActivity

class SliderActivity : AppCompatActivity(), BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, View.OnClickListener
{



    // Slides are shown in the order they are added, and onPageSelected treats index size - 1 as the last page,
    // so appending here moves that trigger.
    private var splashImages = mutableListOf<Int>()
    // Assigned at the top of onCreate, before any branch, because initViews and onNewIntent both
    // read it.
    lateinit var session: PrefsStore
    // Filled in initViews from Settings.Secure.ANDROID_ID and copied into the session.
    lateinit var deviceid:String




    // Appends three drawables and builds one TextSliderView per entry, in list order. The list is
    // appended to, not reset, so each call adds three more slides. It needs the activity_splash
    // layout already set, because it uses slider_splash.
    fun setupSplashSlider()
    {
        splashImages.add(R.drawable.splash_browse)
        splashImages.add(R.drawable.splash_delivery)
        splashImages.add(R.drawable.splash_why_atpik)


        // A single RequestOptions with centerCrop is shared by every slide.
        val requestOptions = RequestOptions()
        requestOptions.centerCrop()


        for (i in 0 until  splashImages.size) {
            val slider = TextSliderView(this@SliderActivity)
            slider.image(splashImages[i])
            slider.setRequestOption(requestOptions)
            // Slide taps go to onSliderClick, which has an empty body.
            slider.setOnSliderClickListener(this@SliderActivity)




            // Slides are added in list order, so a pager position equals the matching splashImages
            // index.
            slider_splash.addSlider(slider)

        }
        slider_splash .setPresetTransformer(SliderLayout.Transformer.Default)

        slider_splash.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)

        slider_splash.setCustomAnimation(DescriptionAnimation())

        slider_splash.pagerIndicator.visibility = View.VISIBLE
        slider_splash.pagerIndicator.setDefaultIndicatorColor(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorGrey));

        // Set to 3000 ms. The last page in onPageSelected waits a further 1000 ms before leaving.
        slider_splash.duration = 3000
        // Registers this activity, so onPageSelected runs on each page change.
        slider_splash.addOnPageChangeListener(this)
        if (splashImages.size == 1) {

            slider_splash.startAutoCycle()

        } else {

            slider_splash.startAutoCycle()
        }

    }



    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
    {
    }

    // With three images the last index is 2. Selecting position 2 hides skip, disables the slider
    // and, 1000 ms later, opens the dashboard and finishes. Positions 0 and 1 show skip again, in
    // case the user swipes back.
    override fun onPageSelected(position: Int) {
        if (position == splashImages.size - 1) {
            txt_slider_skip.visibility = View.GONE
            slider_splash.isEnabled = false
            // A Handler built on the main thread posts to its looper, so the delayed start runs on
            // the UI thread.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    startActivity(Intent(this@SliderActivity, DashboardActivity::class.java))
                    finish()                }
            }, 1000)
        }
        else {
            txt_slider_skip.visibility = View.VISIBLE

        }
    }

    override fun onPageScrollStateChanged(state: Int)
    {


    }

    // The sign-in and sign-up buttons swap the highlighted border between the two before opening
    // Login or Signup with from_splash=true. Skip opens the dashboard with flexipopup=true. Each
    // branch finishes this activity.
    override fun onClick(view: View?)
    {
        when(view?.id)
        {
            R.id.txt_slider_signin ->
            {
                txt_slider_signin.setBackground(getResources().getDrawable((R.drawable.green_border_back)));
                txt_slider_signup.setBackground(resources.getDrawable(R.drawable.border_background))
                val intent = Intent(this@SliderActivity, LoginActivity::class.java)
                intent.putExtra("from_splash", true)
                startActivity(intent)
                finish()
            }

            R.id.txt_slider_signup ->
            {
                txt_slider_signin.setBackground(getResources().getDrawable((R.drawable.border_background)));
                txt_slider_signup.setBackground(resources.getDrawable(R.drawable.green_border_back))
                val intent = Intent(this@SliderActivity, SignupActivity::class.java)
                intent.putExtra("from_splash", true)
                startActivity(intent)
                finish()
            }
            R.id.txt_slider_skip ->
            {
                val intent = Intent(this@SliderActivity, DashboardActivity::class.java)
                intent.putExtra("flexipopup",true)

                startActivity(intent)
                finish()
            }
        }




    }

    override fun onSliderClick(slider: BaseSliderView)
    {

    }



    // Runs only after setContentView(activity_splash) and after session is set. It stores the
    // device id, wires the three buttons, resets the launcher badge to 0 and then builds the
    // slider.
    fun initViews(){
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        session.deviceId = deviceid
        txt_slider_signin.setOnClickListener(this)
        txt_slider_signup.setOnClickListener(this)
        txt_slider_skip.setOnClickListener(this)
        txt_slider_skip.visibility=View.VISIBLE
        updateBadgeCount(this@SliderActivity,0)
        setupSplashSlider()
    }


    // Returns without sending anything when no launcher activity of this package is found.
    // Otherwise it broadcasts the count together with the package and launcher class names as
    // extras.
    fun updateBadgeCount(context:Context,count:Int){
        val launcherClassname = getLauncherActivityName(context)
        if(launcherClassname ==null){
            return
        }
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count",count)
        intent.putExtra("badge_count_package_name",context.getPackageName())
        intent.putExtra("badge_count_class_name",launcherClassname)
        context.sendBroadcast(intent)
    }

    // Queries every activity that handles MAIN with the LAUNCHER category. It returns the class
    // name of the first one whose package equals this app's package, ignoring case, or null if
    // none matches.
    public fun getLauncherActivityName(context:Context): String? {
        val pm = context.getPackageManager()
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveInfoList = pm.queryIntentActivities(intent, 0)
        for (resolveInfo in resolveInfoList) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equals(context.getPackageName(), ignoreCase = true)) {
                return resolveInfo.activityInfo.name
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        session = PrefsStore(this@SliderActivity)



        // A stored value of length zero takes the first-run path. Setting it to "true" first makes
        // every later launch skip the slider. The !! throws if the store returns null.
        if(session.getFirstTime()!!.length==0){
            session.setFirstTime("true")
            setContentView(R.layout.activity_splash)
            initViews()
        }else{
            // With extras, a non-null "title" string sends the user to the notification list. Any
            // other extras, or none at all, open the dashboard with flexipopup=true.
            if(getIntent().getExtras()!=null){
                val bundle = intent.extras

                if(bundle.getString("title")!=null){
                    startActivity(Intent(this@SliderActivity,NotificatonActivity::class.java))
                    finish()
                }else
                {
                    val intent = Intent(this@SliderActivity, DashboardActivity::class.java)
                    intent.putExtra("flexipopup",true)

                    startActivity(intent)
                    finish()
                }
            }else{
                val intent = Intent(this@SliderActivity, DashboardActivity::class.java)
                intent.putExtra("flexipopup",true)

                startActivity(intent)
                finish()
            }
        }




    }

    // A true "Notification" extra opens the notification list. Otherwise it repeats the first-run
    // check from onCreate, but the dashboard is started without the flexipopup extra.
    override fun onNewIntent(intent: Intent)
    {
        if(intent.getBooleanExtra("Notification",false)){
            startActivity(Intent(this@SliderActivity, NotificatonActivity::class.java))
            finish()
        }else
        {

            if (session.getFirstTime()!!.length == 0) {
                session.setFirstTime("true")
                setContentView(R.layout.activity_splash)
                initViews()
            } else {
                startActivity(Intent(this@SliderActivity, DashboardActivity::class.java))
                finish()
            }
        }
    }

}
