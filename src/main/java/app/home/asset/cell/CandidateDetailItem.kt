/*
 * Renders one candidate entry as a list cell. Binding stores the view holder in a field, then
 * posts a runnable to the activity's UI thread. The runnable fills name, status, status colour,
 * capacity and dot image from the item, and attaches a scaling touch listener whose tap opens the
 * candidate's detail screen through the router. Because the holder is kept in a shared field, the
 * runnable reads whichever holder was bound last.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.candidate.detail.CandidateItemViewModel
import app.navigation.CandidateDetailRouter
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R
import kotlinx.android.synthetic.main.item_candidate_detail2.*

class CandidateDetailItem(item: CandidateItemViewModel) :
    SimpleCell<CandidateItemViewModel>(item), Updatable<CandidateItemViewModel> {

    // Set by onBindViewHolder before the runnable is posted; the runnable dereferences it with !!,
    // so it must be non-null when run.
    private var holder: SimpleViewHolder? = null

    // The whole new item serves as the change payload; onBindViewHolder ignores the payload and
    // rebinds every view.
    override fun getChangePayload(newItem: CandidateItemViewModel): Any {
        return newItem
    }

    override fun areContentsTheSame(newItem: CandidateItemViewModel): Boolean {
        // Uses identity (===), so contents count as unchanged only when both items hold the very
        // same createdAt object, not merely an equal value.
        return newItem.createdAt === getItem().createdAt
    }

    protected override fun onBindViewHolder(
        holder: SimpleViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        this.holder = holder
        bindOnUiThread(context)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_candidate_detail2
    }

    // The context must be a BaseActivity, otherwise the cast throws ClassCastException.
    private fun bindOnUiThread(context: Context?) {
        (context as BaseActivity).runOnUiThread(BindViewsRunnable(context))
    }

    // Fills the cell's views from the current item; runs on the UI thread.
    private inner class BindViewsRunnable(private val context: Context) : Runnable {
        override fun run() {
            val textViewName: FontText = holder!!.txt1
            textViewName.text = getItem().name
            val textViewStatus: FontText = holder!!.txt3
            textViewStatus.text = getItem().runningStatus
            val textViewStatus2: FontText = holder!!.txt3
            // runningStatusColor, and dotDrawable further down, are resource ids forced with !!,
            // so a null value throws when the runnable runs.
            textViewStatus2.setTextColor(
                ContextCompat.getColor(
                    this.context, getItem().runningStatusColor!!
                )
            )
            val textViewCapacity: FontText = holder!!.txt2
            textViewCapacity.text = getItem().capacityText
            val imageView: ImageView = holder!!.imgDot
            imageView.setImageResource(getItem().dotDrawable!!)

            val linearLayout = holder!!.layoutItem
            // Each bind attaches a new listener, replacing the one set on the earlier bind.
            linearLayout.setOnTouchListener(ScaleTouchListener(TouchListener()))
        }

        private inner class TouchListener : ScaleTouchListener.Callback {
            override fun onTapped(view: View?) {
                val r: CandidateDetailRouter = CandidateDetailRouter()
                // getItem() is read at tap time, not at bind time.
                r.openCandidateDetail(context, getItem().candidateDetail)
            }
        }
    }
}
