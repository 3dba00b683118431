/*
 * Shows a product's images full-screen with pinch zoom, plus a horizontal thumbnail strip for
 * switching between them. onCreate reads the image URL list, title and start position from the
 * launching intent, then calls initViews. initViews attaches PhotoViewAttacher to the big image
 * view, loads the image at the start position, and wires the back button. It also sets up the
 * thumbnail RecyclerView and reloads the big image when a thumbnail is tapped. The images list
 * must be assigned before initViews or setupRecyclerView run, because both read it.
 */
package dalmelio.admin.example.tejinder.dalmelio.flow.product_details

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import app.common.ViewIds
import app.product.adapters.BrandAdapter
import app.util.RecyclerItemClickListener
import com.production.qtsouq.R
import com.squareup.picasso.Picasso
import uk.co.senab.photoview.PhotoViewAttacher
import dalmelio.admin.example.tejinder.dalmelio.helper.MyAppBold

class ProductZoomActivity: AppCompatActivity() {

   lateinit var photoViewAttacher: PhotoViewAttacher
   lateinit var images: ArrayList<String>
   lateinit var fullImageAdapter: BrandAdapter
   private lateinit var  title: String
   /**
    * Starting index into images, taken from the "position" extra. It defaults to 0.
    */
   var position: Int= 0


    fun initViews(){
        photoViewAttacher = PhotoViewAttacher(findViewById<ImageView>(ViewIds.bigimg))
        // Spaces in the URL are percent-encoded before Picasso loads it. An empty images list
        // throws here.
        val url = images[0].replace(" ", "%20")
        Picasso.with(this).load(url).into(findViewById<ImageView>(ViewIds.bigimg))
         // Asks the attacher to recompute its zoom matrix for the view's current drawable.
         photoViewAttacher.update()
        findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }

                }
        )
        findViewById<MyAppBold>(ViewIds.txt_title).setText(title)
        // This load targets the same view, so Picasso replaces the first-image request with the
        // image at position, its spaces encoded the same way.
        Picasso.with(this).load(images.get(position).replace(" ", "%20")).into(findViewById<ImageView>(ViewIds.bigimg))
        findViewById<RecyclerView>(ViewIds.recycler_product).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The layout manager is set above, before this attaches the BrandAdapter over the same
        // images list.
        setupRecyclerView()
        findViewById<RecyclerView>(ViewIds.recycler_product).addOnItemTouchListener(
                RecyclerItemClickListener(this, findViewById(ViewIds.recycler_product),object: RecyclerItemClickListener.OnItemClickListener{
                    // index is the tapped adapter position, used directly as an index into images.
                    override fun onItemClick(view: View, index: Int) {
                        Picasso.with(this@ProductZoomActivity).load(images.get(index).replace(" ", "%20")).into(findViewById<ImageView>(ViewIds.bigimg))
                        // Re-syncs zoom after the big image is switched, as in initViews.
                        photoViewAttacher.update()
                    }

                    override fun onItemLongClick(view: View?, index: Int) {
                    }

                }
                )
        )
    }

    fun setupRecyclerView(){
        fullImageAdapter = BrandAdapter(images, this)
        findViewById<RecyclerView>(ViewIds.recycler_product).adapter = fullImageAdapter
    }



    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullproduct_image)
        // The "list" extra is required. The !! throws if the intent carries no extras at all.
        images = intent.extras!!.getStringArrayList("list")
        title = intent.getStringExtra("tiltle")
        // A missing "position" extra falls back to the first image.
        position = intent.getIntExtra("position", 0)
        findViewById<MyAppBold>(ViewIds.txt_title).setText(title)
        initViews()
    }


}
