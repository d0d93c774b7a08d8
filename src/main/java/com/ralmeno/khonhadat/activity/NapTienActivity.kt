/*
 * Shows a static screen whose back icon returns to the previous screen and whose three text views
 * each get the same sentence built around the logged-in user's username.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import kotlinx.android.synthetic.main.activity_nap_tien.*

class NapTienActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nap_tien)
        initUI()
    }

    private fun initUI() {
        imvBack.setOnClickListener{
            onBackPressed()
        }
        // The three lines build identical text; with no logged-in user the chained safe calls
        // yield null and the template inserts the literal "null".
        tvNoiDung1.text = "Nạp tiền vào tài khoản ${MyAppication.instance?.getUserLogin()?.username} trên property.example"
        tvNoiDung2.text = "Nạp tiền vào tài khoản ${MyAppication.instance?.getUserLogin()?.username} trên property.example"
        tvNoiDung3.text = "Nạp tiền vào tài khoản ${MyAppication.instance?.getUserLogin()?.username} trên property.example"
    }
}
