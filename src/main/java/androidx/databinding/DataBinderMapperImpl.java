package androidx.databinding;

/**
 * The app's top-level data-binding mapper: joins the app module's mapper,
 * com.solradex.android.DataBinderMapperImpl, and that mapper's dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.solradex.android.DataBinderMapperImpl());
    }
}
