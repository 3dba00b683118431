/*
 * Lets the user choose between English and Arabic from a two-row list, saves the choice in
 * PrefsStore and restarts into DashboardActivity. onCreate must set session and languages before
 * it calls buildLanguageList, because that method reads both to mark the stored language as
 * checked. The list returned is the languageList field itself, so the adapter and the item click
 * listener share one list: the listener flips its checked flags and keeps selectedLanguage in
 * step. onClick then maps that display name back to a stored code and a locale.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.language

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.support.v7.app.AppCompatActivity

import com.production.qtsouq.R

import kotlinx.android.synthetic.main.activity_country.*

import i.a.a.a.a.country.CountryItem
import i.a.a.a.a.e.country.CountryAdapter
import app.util.PrefsStore

import java.util.Locale

import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity

class LanguageSelectionActivity : AppCompatActivity(), View.OnClickListener {
    val languageList = ArrayList<CountryItem>()
    private var selectedLanguageName = ""
    var selectedLanguage: String? = ""
    private lateinit var languages: Array<String?>
    private lateinit var items: java.util.ArrayList<CountryItem>
    private lateinit var session: PrefsStore
    private lateinit var adapter: CountryAdapter

    //method for filling up a list to display it in a adapter
    fun buildLanguageList(): java.util.ArrayList<CountryItem> {

        // Arabic is stored in the session under the code "مع"
        if (session.languageSelect.toString() == "en") {
            selectedLanguageName = resources.getString(R.string.english)
        } else if (session.languageSelect.toString() == "مع") {
            selectedLanguageName = resources.getString(R.string.arabic)
        }
        // Loops over exactly two indices, so languages must hold at least two entries. A row is
        // checked when its name equals the display name of the stored code: for example, a stored
        // "en" gives English "1" and Arabic "0". For any other stored code, selectedLanguageName
        // keeps its earlier value.
        for (i in 0..1) {
            val languageItem = CountryItem()
            languageItem.name = languages[i]
            if (selectedLanguageName == languages[i]) {
                languageItem.checked = "1"
            } else {
                languageItem.checked = "0"
            }
            // Appends to the field rather than to a local list, and returns that same list, so
            // every caller sees the rows added here.
            languageList.add(languageItem)
        }
        return languageList
    }

    //method for setting locale
    fun setLocale(language: String) {
        // Updates the configuration of both the activity's resources and the application context's
        // resources, so strings loaded later through either context use the new locale.
        val res = resources
        val conf = res.configuration
        val locale = Locale(language)
        conf.setLocale(locale)
        res.updateConfiguration(conf, res.displayMetrics)
        val appContext = applicationContext
        val appRes = appContext.resources
        val appConf = appRes.configuration
        appConf.setLocale(locale)
        appRes.updateConfiguration(appConf, appRes.displayMetrics)
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.img_back_arrow -> onBackPressed()
            R.id.txt_county_continue -> {
                // An empty selection, left after the user unticks the checked row, skips saving
                // and the dashboard launch, and the activity only finishes.
                if (selectedLanguage!!.isNotEmpty()) {
                    if (selectedLanguage.equals(getString(R.string.arabic))) {

                        session.languageSelect="مع"
                        setLocale("ar")
                    } else if (selectedLanguage == getString(R.string.english)) {
                        session.languageSelect="en"

                        setLocale("en")
                    }
                    val i = Intent(this, DashboardActivity::class.java)
                    // These flags clear the existing task, so the earlier activities are removed
                    // from the back stack when the dashboard starts.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(i)
                }
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country)
        session = PrefsStore(this)
        languages = arrayOf(resources.getString(R.string.english), resources.getString(R.string.arabic))
        items = buildLanguageList()

        adapter = CountryAdapter(this, items)
        listView.adapter = adapter

        // When the stored code is neither value, this falls back to English and stores "en", so
        // later reads of languageSelect find a known code.
        if (session.languageSelect.equals("en")) {
            selectedLanguage = getString(R.string.english)
        } else if (session.languageSelect.equals("مع")) {
            selectedLanguage = getString(R.string.arabic)

        } else {
            selectedLanguage = getString(R.string.english)
            session.languageSelect="en"
        }


        // Clears every other row, then toggles the tapped one. Tapping an unchecked row selects it
        // and takes its name. Tapping the checked row unchecks it and sets selectedLanguage to
        // empty, which the continue button treats as no choice.
        listView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            for (i in 0..1) {
                if (i != position) {
                    languageList[i].checked = "0"
                }
            }

            if (languageList[position].checked == "0") {
                languageList[position].checked = "1"
                selectedLanguage = languageList[position].name

            }
            else {
                selectedLanguage = ""
                languageList[position].checked = "0"
            }
            // Swaps the title and button text between fixed Arabic and English literals as the
            // choice changes. It does this without changing the locale, which happens only in
            // onClick.
            if (selectedLanguage.equals(getString(R.string.arabic))) {
                txt_title.text="اختر اللغة"
                txt_county_continue.text="استمر"
            } else {
                txt_county_continue.text="Continue"
                txt_title.text="Choose Language"
            }
            adapter.notifyDataSetChanged()

        }
        )
        img_back_arrow.setOnClickListener(this)
        txt_county_continue.setOnClickListener(this)
        // Runs after the listener wiring and sets the title from the resource string for the
        // current locale, replacing any text from the layout.
        txt_title.text=getString(R.string.choose_launguage)
    }
}
