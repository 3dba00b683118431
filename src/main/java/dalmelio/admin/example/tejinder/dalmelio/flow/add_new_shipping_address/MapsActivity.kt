/*
 * Shows no layout: everything happens in onCreate, which looks up a location, asks Geocoder for a
 * single address and finishes, so the caller gets its result straight away.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.add_new_shipping_address

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Picks the address for AddNewShippingAddressActivity, which starts it for result 200 once the
 * location permission is granted. No map SDK is served, so the device's last known location is
 * turned into an address line by Geocoder and returned as the "mapaddress" extra; without a
 * location or an address nothing is returned.
 */
class MapsActivity : AppCompatActivity() {

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Every enabled provider is asked for its last fix, providers with none are dropped, and
        // the newest fix by time wins; with no enabled provider or no fix, location is null.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        // runCatching turns a Geocoder failure into null, and firstOrNull turns an empty result
        // list into null; either way no result is set.
        val address = location?.let { runCatching { Geocoder(this).getFromLocation(it.latitude, it.longitude, 1) }.getOrNull() }?.firstOrNull()
        if (address != null) setResult(RESULT_OK, Intent().putExtra("mapaddress", address.getAddressLine(0)))
        // finish runs on every path, so without a setResult call the caller receives
        // RESULT_CANCELED and no data.
        finish()
    }
}
