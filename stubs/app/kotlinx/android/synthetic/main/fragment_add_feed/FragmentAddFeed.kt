// Stand-in for the view accessors that Kotlin Android Extensions generated for fragment_add_feed.
package kotlinx.android.synthetic.main.fragment_add_feed

import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.R

/**
 * Views are looked up on every access; the generated accessors cache them.
 */
val Fragment.add_feed_rv: RecyclerView get() = requireView().findViewById(R.id.add_feed_rv)
val Fragment.add_feed_et: EditText get() = requireView().findViewById(R.id.add_feed_et)
val Fragment.radio_group: RadioGroup get() = requireView().findViewById(R.id.radio_group)
val Fragment.submit: TextView get() = requireView().findViewById(R.id.submit)
