package androidx.databinding;

/**
 * The app's merged mapper, which the build would generate: the app module's mapper and, through
 * its collectDependencies(), those of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zalvono.dsmail.DataBinderMapperImpl());
  }
}
