/*
 * Tells the data binding framework which binding class to build for each layout this app uses. A
 * layout resource id is first turned into a small local id through INTERNAL_LAYOUT_ID_LOOKUP. The
 * root view's tag is then checked against the expected tag string before the matching binding is
 * constructed. getLayoutId maps the other way, from tag string to resource id, and
 * convertBrIdToString turns BR ids back into names. The base adapters mapper is listed as a
 * dependency so the framework can consult it as well.
 */
package jp.co.synorio.digipriphotobook;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.synorio.digipriphotobook.databinding.ActivityPhotoEditBindingImpl;
import jp.co.synorio.digipriphotobook.databinding.ActivityTextEditViewBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYPHOTOEDIT = 1;

  private static final int LAYOUT_ACTIVITYTEXTEDITVIEW = 2;

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means this
   * mapper does not handle the layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.synorio.digipriphotobook.R.layout.activity_photo_edit, LAYOUT_ACTIVITYPHOTOEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.synorio.digipriphotobook.R.layout.activity_text_edit_view, LAYOUT_ACTIVITYTEXTEDITVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts skip the tag check and return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPHOTOEDIT: {
          // A view with the wrong tag fails here instead of being bound to fields of a layout it
          // did not come from.
          if ("layout/activity_photo_edit_0".equals(tag)) {
            return new ActivityPhotoEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEXTEDITVIEW: {
          if ("layout/activity_text_edit_view_0".equals(tag)) {
            return new ActivityTextEditViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_text_edit_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The switch below has no cases, so even a known layout with a tagged first view returns null
    // here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, since the HashMap lookup yields null for a
    // missing key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 to 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder, so the table is built only when first used; its entries must stay in step
   * with the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "handler");
      sKeys.put(2, "maskView");
      sKeys.put(3, "photoView");
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * Holds the same tag strings that getDataBinder checks, each mapped to its layout resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_photo_edit_0", jp.co.synorio.digipriphotobook.R.layout.activity_photo_edit);
      sKeys.put("layout/activity_text_edit_view_0", jp.co.synorio.digipriphotobook.R.layout.activity_text_edit_view);
    }
  }
}
