/*
 * Shows a payment-failed screen whose continue-shopping button starts DashboardActivity in a new
 * task. The existing task is cleared, so pressing back from the dashboard cannot return to the
 * payment screens.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.payment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.production.qtsouq.R

import kotlinx.android.synthetic.main.activity_payment_failure.*

import dalmelio.admin.example.tejinder.dalmelio.flow.dashboard.DashboardActivity

class PaymentFailureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_failure)

        setupContinueButton()
    }

    fun setupContinueButton() {
        // Back is not overridden here, so only this button resets the task.
        txt_continue_shopping.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val i = Intent(this@PaymentFailureActivity, DashboardActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }
        })
    }
}
