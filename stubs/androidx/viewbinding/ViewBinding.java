// Stand-in for androidx.viewbinding's ViewBinding (an AAR no registry here serves): the type of a
// layout's binding, which hands out the layout's root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
