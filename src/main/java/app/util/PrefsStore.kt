/*
 * Persists string values under fixed keys in one SharedPreferences file: a token, profile fields,
 * a shipping address and app settings. Each property reads its own key and falls back to "" when
 * the key is absent. Each setter writes through one shared editor and commits at once. The
 * functions at the end offer get/set call forms that route through the same properties, so both
 * forms read and write the same keys.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

class PrefsStore(context: Context) {

    /**
     * Every PrefsStore, whatever context built it, opens the same named file, so separate
     * instances see each other's committed values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("DALMELIO", privateMode)
    /**
     * One editor is held for the life of the store and reused by every setter; because each setter
     * commits right after its put, no edit is left pending between calls.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    companion object {
        private const val privateMode = 0
    }

    /**
     * The getter yields "" for a key never written, so callers get an empty string, not null, for
     * a missing token. commit writes to storage before returning, so it blocks the calling thread.
     */
    var userToken: String?
        get() = prefs.getString("user_token", "")
        set(userToken) {
            // Putting null makes the editor remove the key, so the getter reads "" again
            // afterwards.
            editor.putString("user_token", userToken)
            editor.commit()
        }

    var userId: String?
        get() = prefs.getString("user_id", "")
        set(userId) {
            editor.putString("user_id", userId)
            editor.commit()
        }

    /**
     * Kept as whatever string the caller passes; no date format is checked.
     */
    var dateOfBirth: String?
        get() = prefs.getString("dob", "")
        set(dateOfBirth) {
            editor.putString("dob", dateOfBirth)
            editor.commit()
        }

    var gender: String?
        get() = prefs.getString("gender", "")
        set(gender) {
            editor.putString("gender", gender)
            editor.commit()
        }

    var name: String?
        get() = prefs.getString("name", "")
        set(name) {
            editor.putString("name", name)
            editor.commit()
        }

    var lastName: String?
        get() = prefs.getString("lastname", "")
        set(lastname) {
            editor.putString("lastname", lastname)
            editor.commit()
        }

    var email: String?
        get() = prefs.getString("email", "")
        set(email) {
            editor.putString("email", email)
            editor.commit()
        }

    var phoneNumber: String?
        get() = prefs.getString("phonenumber", "")
        set(phoneNumber) {
            editor.putString("phonenumber", phoneNumber)
            editor.commit()
        }

    var profileImage: String?
        get() = prefs.getString("profileimage", "")

        set(profileimage) {
            editor.putString("profileimage", profileimage)
            editor.commit()
        }

    /**
     * Stored as text, so a caller that needs a number must parse it, and "" comes back before the
     * first write.
     */
    var profilePercent: String?
        get() = prefs.getString("profilepercent", "")
        set(profilePercent) {
            editor.putString("profilepercent", profilePercent)
            editor.commit()
        }

    var shipAddressId: String?
        get() = prefs.getString("shipaddressID", "")
        set(shipAddressId) {
            editor.putString("shipaddressID", shipAddressId)
            editor.commit()
        }

    var shipAddressName: String?
        get() = prefs.getString("shipaddressname", "")
        set(shipAddressName) {
            editor.putString("shipaddressname", shipAddressName)
            editor.commit()
        }

    var shipAddress: String?
        get() = prefs.getString("shipaddress", "")
        set(shipAddress) {
            editor.putString("shipaddress", shipAddress)
            editor.commit()
        }

    var shipArea: String?
        get() = prefs.getString("shiparea", "")
        set(shipArea) {
            editor.putString("shiparea", shipArea)
            editor.commit()
        }

    var shipPhone: String?
        get() = prefs.getString("shipphone", "")
        set(shipPhone) {
            editor.putString("shipphone", shipPhone)
            editor.commit()
        }

    var languageSelect: String?
        get() = prefs.getString("languageselect", "")
        set(languageselect) {
            editor.putString("languageselect", languageselect)
            editor.commit()
        }

    /**
     * The count is a string, so callers convert it to and from a number; a fresh file reads ""
     * rather than "0".
     */
    var cartCount: String?
        get() = prefs.getString("cartcount", "")
        set(cartcount) {
            editor.putString("cartcount", cartcount)
            editor.commit()
        }

    var currency: String?
        get() = prefs.getString("currency", "")

        set(currency) {
            editor.putString("currency", currency)
            editor.commit()
        }

    /**
     * Held as a string flag, not a Boolean; before any write it reads as "".
     */
    var firstTime: String?
        get() = prefs.getString("firsttime", "")

        set(firstTime) {
            editor.putString("firsttime", firstTime)
            editor.commit()
        }

    var country: String?
        get() = prefs.getString("country", "")

        set(country) {
            editor.putString("country", country)
            editor.commit()
        }

    var dealFilter: String?
        get() = prefs.getString("dealfilter", "")

        set(filter) {
            editor.putString("dealfilter", filter)
            editor.commit()
        }

    /**
     * Read-only here: this class has no setter for the "opencount" key, so this property only
     * reads it.
     */
    val openCount: String?
        get() = prefs.getString("opencount", "")


    var fcmToken: String?
        get() = prefs.getString("fcm_token", "")
        set(fcmToken) {
            editor.putString("fcm_token", fcmToken)
            editor.commit()
        }

    var deviceId: String?
        get() = prefs.getString("device_id", "")
        set(deviceId) {
            editor.putString("device_id", deviceId)
            editor.commit()
        }

    var productId: String?
        get() = prefs.getString("product_id", "")
        set(productId) {
            editor.putString("product_id", productId)
            editor.commit()
        }

    // Java-style accessors, as screens call them; renamed on the JVM so they don't clash with the property accessors.
    @JvmName("readUserToken") fun getUserToken() = userToken
    /**
     * Each function returns the matching property, so it reads the same key with the same ""
     * fallback.
     */
    @JvmName("readCurrency") fun getCurrency() = currency
    @JvmName("readUserId") fun getUserId() = userId
    @JvmName("readFcmToken") fun getFcmToken() = fcmToken
    @JvmName("readCountry") fun getCountry() = country
    @JvmName("readDeviceId") fun getDeviceId() = deviceId
    @JvmName("readCartCount") fun getCartCount() = cartCount
    @JvmName("readLanguageSelect") fun getLanguageSelect() = languageSelect
    @JvmName("readFirstTime") fun getFirstTime() = firstTime
    @JvmName("readEmail") fun getEmail() = email
    @JvmName("readShipPhone") fun getShipPhone() = shipPhone
    @JvmName("readShipArea") fun getShipArea() = shipArea
    @JvmName("readShipAddressName") fun getShipAddressName() = shipAddressName
    @JvmName("readShipAddressId") fun getShipAddressId() = shipAddressId
    @JvmName("readShipAddress") fun getShipAddress() = shipAddress
    @JvmName("readProductId") fun getProductId() = productId
    @JvmName("readDealFilter") fun getDealFilter() = dealFilter
    /**
     * The lower-case u makes this name differ from the generated getUserToken, so no JvmName is
     * needed to avoid a clash.
     */
    fun getuserToken() = userToken
    fun getuserId() = userId
    /**
     * Each setter assigns the property, so it also commits at once; the JVM name starts with write
     * because the property already generates setDeviceId with the same signature.
     */
    @JvmName("writeDeviceId") fun setDeviceId(value: String?) { deviceId = value }
    @JvmName("writeFcmToken") fun setFcmToken(value: String?) { fcmToken = value }
    @JvmName("writeFirstTime") fun setFirstTime(value: String?) { firstTime = value }
    @JvmName("writeCartCount") fun setCartCount(value: String?) { cartCount = value }
    @JvmName("writeShipPhone") fun setShipPhone(value: String?) { shipPhone = value }
    @JvmName("writeShipArea") fun setShipArea(value: String?) { shipArea = value }
    @JvmName("writeShipAddressName") fun setShipAddressName(value: String?) { shipAddressName = value }
    @JvmName("writeShipAddressId") fun setShipAddressId(value: String?) { shipAddressId = value }
    @JvmName("writeShipAddress") fun setShipAddress(value: String?) { shipAddress = value }
    @JvmName("writeProfilePercent") fun setProfilePercent(value: String?) { profilePercent = value }
    @JvmName("writePhoneNumber") fun setPhoneNumber(value: String?) { phoneNumber = value }
    @JvmName("writeName") fun setName(value: String?) { name = value }
    @JvmName("writeGender") fun setGender(value: String?) { gender = value }
    @JvmName("writeEmail") fun setEmail(value: String?) { email = value }
    @JvmName("writeDateOfBirth") fun setDateOfBirth(value: String?) { dateOfBirth = value }
    @JvmName("writeCurrency") fun setCurrency(value: String?) { currency = value }
    @JvmName("writeCountry") fun setCountry(value: String?) { country = value }
    @JvmName("writeProductId") fun setProductId(value: String?) { productId = value }
}
