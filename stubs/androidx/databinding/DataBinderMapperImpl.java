// The app's generated top-level data-binding mapper, androidx.databinding.DataBinderMapperImpl
// (in a real build the data-binding compiler writes it into the app). It joins the app module's
// mapper, com.solradex.android.DataBinderMapperImpl, and that mapper's dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.solradex.android.DataBinderMapperImpl());
    }
}
