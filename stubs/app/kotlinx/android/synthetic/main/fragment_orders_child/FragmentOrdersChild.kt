// Stand-in for the view accessors that Kotlin Android Extensions generated for fragment_orders_child.
package kotlinx.android.synthetic.main.fragment_orders_child

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.data.firefly.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Found anew on each access, unlike the cached generated accessors.
 */
val Fragment.smart_refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.smart_refresh_layout)
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.order_child_outline: View get() = requireView().findViewById(R.id.order_child_outline)
