/*
 * Captures a camera photo, crops it to a square and returns the encoded image bytes to the calling
 * activity. onCreate either launches the capture intent or asks for CAMERA permission first. The
 * grant arrives in onRequestPermissionsResult, code 0, which launches the same capture. A capture
 * result leads to startCrop, and a crop result is decoded into a Bitmap, written to a cache file
 * and returned under "picturePath" with RESULT_OK. photoUri and selectedImageUri carry state
 * between these callbacks. Cancellation or denial ends the activity through onBackPressed.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.profile_details

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.Toast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CameraUtil : Activity()
{

    /**
     * Activity request codes are matched in onActivityResult. The permission requests use the
     * separate codes 0 and 1.
     */
    val cameraRequestCode = 2
    val cropRequestCode = 200
    /**
     * Set just before capture starts and read later by startCrop as the crop input.
     */
    var photoUri: Uri? = null
    /**
     * Set from the crop result. onRequestPermissionsResult code 1 reads it after the read
     * permission is granted.
     */
    var selectedImageUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        try {
            // Check camera permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),0)
            else {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Each capture goes to the same fixed file on external storage, so a new capture
                // replaces the previous one.
                photoUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/picture.jpg"))
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, cameraRequestCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 280 by 280, returned inline through
     * "return-data".
     */
    fun startCrop()
    {
        val cropIntent: Intent?
        try {
            cropIntent = Intent("com.android.camera.action.CROP")
            cropIntent.setDataAndType(photoUri, "image/*")
            cropIntent.putExtra("crop", "true")
            cropIntent.putExtra("aspectX", 1)
            cropIntent.putExtra("aspectY", 1)
            cropIntent.putExtra("outputX", 280)
            cropIntent.putExtra("outputY", 280)
            cropIntent.putExtra("return-data", true)
            startActivityForResult(cropIntent, cropRequestCode)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, resources.getString(android.R.string.cancel), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == cameraRequestCode)
        {
            // Every result code except RESULT_CANCELED proceeds to cropping.
            if (resultCode != Activity.RESULT_CANCELED)
                startCrop()
            else onBackPressed()
        }
        else if (requestCode == cropRequestCode)
        {
            try
            {
                // A crop result without an intent throws here. The outer catch then leaves through
                // onBackPressed.
                selectedImageUri = data!!.data
                // Read permission is requested only when both read and write are denied; if either
                // is granted, decoding goes ahead. A crop returned inline (return-data) has no URI
                // and needs no permission.
                if (selectedImageUri != null && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                else
                {
                    try
                    {
                        // With no URI, the bitmap comes from the inline "data" extra. Otherwise it
                        // is decoded from the content URI.
                        val bmp = if (selectedImageUri == null) data.getParcelableExtra<Bitmap>("data") else MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)
                        try
                        {
                            // The file name is the current time in milliseconds plus ".jpg", so
                            // separate runs get separate cache files.
                            val file = File(cacheDir, System.currentTimeMillis().toString() + ".jpg")
                            file.createNewFile()
                            val bos = ByteArrayOutputStream()
                            // The bytes written and returned are PNG data, whatever extension the
                            // file name carries.
                            bmp.compress(Bitmap.CompressFormat.PNG,0/*ignored for PNG*/, bos);
                            val bytes = bos.toByteArray()
                            val fos = FileOutputStream(file)
                            fos.write(bytes)
                            fos.flush()
                            fos.close()
                            file.absolutePath
                            val intent = Intent()
                            // The extra holds the encoded byte array itself, not a file path.
                            intent.putExtra("picturePath", bytes)
                            // RESULT_OK must be set before finish for the caller to receive the
                            // bytes.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
                // Any failure while handling the crop result, including a null intent, ends the
                // activity without a result.
                onBackPressed()
            }
        }
    }

    /**
     * Used as the exit path on cancel, denial or error. It only delegates, so the caller sees no
     * OK result.
     */
    override fun onBackPressed()
    {
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode)
        {
            // Code 0 comes from the CAMERA request in onCreate. When granted, it starts the same
            // capture as onCreate, and a denial exits.
            0 ->
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] ==  PackageManager.PERMISSION_GRANTED){
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    photoUri = Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/picture.jpg"))
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, cameraRequestCode)
                }
                else onBackPressed()
            }
            // Code 1 comes from the read-permission request made only when the crop returned a
            // non-null URI. That lets this branch decode selectedImageUri directly.
            1 ->
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] ==  PackageManager.PERMISSION_GRANTED){
                    try
                    {
                        val bmp = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)
                        try
                        {
                            val file = File(cacheDir, System.currentTimeMillis().toString() + ".jpg")
                            file.createNewFile()
                            val bos = ByteArrayOutputStream()
                            // The encoding, file write and returned extra match the crop-result
                            // path.
                            bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
                            val bytes = bos.toByteArray()
                            val fos = FileOutputStream(file)
                            fos.write(bytes)
                            fos.flush()
                            fos.close()
                            file.absolutePath
                            val intent = Intent()
                            intent.putExtra("picturePath", bytes)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
