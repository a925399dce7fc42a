/*
 * Gives activities a shared way to check and request the image-reading permission, and to show
 * short toasts. A subclass calls checkRequestStorage, and if that is false, calls
 * requestStoragePermission. The system's answer arrives in onRequestPermissionsResult, which calls
 * storageRequestAccepted or storageRequestDenied for the subclass to override.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the permission to read images and reports the answer through storageRequestAccepted
 * or storageRequestDenied.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Tells this request's answer apart from other permission requests; an answer carrying any
         * other code calls neither hook here.
         */
        private const val STORAGE_REQUEST_CODE = 1003
    }

    // From API 33 images are read with READ_MEDIA_IMAGES, before it with READ_EXTERNAL_STORAGE.
    private val storagePermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    fun checkRequestStorage(): Boolean =
        ContextCompat.checkSelfPermission(this, storagePermission) == PackageManager.PERMISSION_GRANTED

    fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this, arrayOf(storagePermission), STORAGE_REQUEST_CODE)
    }

    open fun storageRequestAccepted() {}

    open fun storageRequestDenied() {}

    fun showMessage(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_REQUEST_CODE) {
            // An empty result, which the platform gives when a request is interrupted, counts as
            // denied. Only the first entry is read because only one permission is asked for.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storageRequestAccepted()
            } else {
                storageRequestDenied()
            }
        }
    }
}
