/*
 * Stands in for the app-level androidx.databinding.DataBinderMapperImpl that a data-binding build
 * generates and DataBindingUtil loads: the app's own mapper and those it depends on.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.co.synorio.digipriphotobook.DataBinderMapperImpl());
    }
}
