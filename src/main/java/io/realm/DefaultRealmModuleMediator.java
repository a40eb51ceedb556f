/*
 * Routes Realm operations for a fixed list of 27 model classes to the proxy class that handles
 * each one. The operations are schema lookup, column info, object construction, copying,
 * inserting, JSON import and detached copies. Each method compares the incoming Class with exact
 * equality against the same list, in the same order, and calls the matching proxy's static method
 * or constructor. A class outside the list ends in getMissingProxyClassException. The only shared
 * state is the unmodifiable MODEL_CLASSES set. newInstance also fills BaseRealm.objectContext for
 * the length of one call and clears it before returning.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.synorio.digipriphotobook.model.MasterDataModel;
import jp.co.synorio.digipriphotobook.model.bodyDesignBySizeElem;
import jp.co.synorio.digipriphotobook.model.bodyDesignElem;
import jp.co.synorio.digipriphotobook.model.bodyLayoutElem;
import jp.co.synorio.digipriphotobook.model.bodyLayoutOfElements;
import jp.co.synorio.digipriphotobook.model.bodyPaperSize;
import jp.co.synorio.digipriphotobook.model.categoryListElem;
import jp.co.synorio.digipriphotobook.model.coverDesignBySizeElem;
import jp.co.synorio.digipriphotobook.model.coverDesignElem;
import jp.co.synorio.digipriphotobook.model.coverLayoutElem;
import jp.co.synorio.digipriphotobook.model.coverLayoutOfElements;
import jp.co.synorio.digipriphotobook.model.coverPaperSize;
import jp.co.synorio.digipriphotobook.model.elementsDataId;
import jp.co.synorio.digipriphotobook.model.nombrePosition;
import jp.co.synorio.digipriphotobook.model.pageCountListElem;
import jp.co.synorio.digipriphotobook.model.pageItemImageIdByCourse;
import jp.co.synorio.digipriphotobook.model.photoElementListElem;
import jp.co.synorio.digipriphotobook.model.photoElementsDataElem;
import jp.co.synorio.digipriphotobook.model.planElem;
import jp.co.synorio.digipriphotobook.model.priceByCourse;
import jp.co.synorio.digipriphotobook.model.realFontSize3ByPageCount;
import jp.co.synorio.digipriphotobook.model.sizeItemImageIdByCourse;
import jp.co.synorio.digipriphotobook.model.sizeListElem;
import jp.co.synorio.digipriphotobook.model.stampMasterElem;
import jp.co.synorio.digipriphotobook.model.textElementListElem;
import jp.co.synorio.digipriphotobook.model.textElementsDataElem;
import jp.co.synorio.digipriphotobook.model.trimming;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm module mediator that knows the model classes listed below. The class list is repeated by
 * hand in every method: MODEL_CLASSES, the schema map and each if/else chain. A class added to one
 * list but not the others is reported by getModelClasses yet fails with the missing-proxy
 * exception in the methods whose chain lacks it. Any change to the model set must therefore touch
 * every chain in this class together.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * The model classes this mediator accepts, built once when the class is loaded and shared by
     * every caller of getModelClasses. Its 27 entries match, one for one, the branches of each
     * if/else chain below. Membership here does not route anything by itself; the chains do the
     * routing.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The capacity argument 27 is only a sizing hint. HashSet rounds it to a table of 32
        // buckets with a resize threshold of 24 at the default load factor of 0.75. The 27 adds
        // therefore grow the table once, to 64, with no effect on which classes the set contains.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(27);
        // The order of these adds has no effect: a HashSet iterates in hash order, not insertion
        // order. Adding a class twice leaves a single entry, so a duplicate line would not change
        // the set.
        modelClasses.add(categoryListElem.class);
        modelClasses.add(nombrePosition.class);
        modelClasses.add(coverLayoutElem.class);
        modelClasses.add(planElem.class);
        modelClasses.add(trimming.class);
        modelClasses.add(bodyPaperSize.class);
        modelClasses.add(MasterDataModel.class);
        modelClasses.add(sizeItemImageIdByCourse.class);
        modelClasses.add(sizeListElem.class);
        modelClasses.add(coverLayoutOfElements.class);
        modelClasses.add(coverPaperSize.class);
        modelClasses.add(coverDesignElem.class);
        modelClasses.add(photoElementsDataElem.class);
        modelClasses.add(bodyLayoutOfElements.class);
        modelClasses.add(stampMasterElem.class);
        modelClasses.add(priceByCourse.class);
        modelClasses.add(textElementListElem.class);
        modelClasses.add(pageItemImageIdByCourse.class);
        modelClasses.add(bodyLayoutElem.class);
        modelClasses.add(pageCountListElem.class);
        modelClasses.add(photoElementListElem.class);
        modelClasses.add(coverDesignBySizeElem.class);
        modelClasses.add(elementsDataId.class);
        modelClasses.add(realFontSize3ByPageCount.class);
        modelClasses.add(textElementsDataElem.class);
        modelClasses.add(bodyDesignBySizeElem.class);
        modelClasses.add(bodyDesignElem.class);
        // Wrapping the set makes it read-only for everyone who receives it from getModelClasses.
        // An add or remove through that view throws UnsupportedOperationException, so the set
        // cannot drift from the if/else chains at run time. The local modelClasses reference goes
        // out of scope here, leaving no writable handle.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map from each model class to the schema description that its proxy says the
     * database should hold. Every call creates a new HashMap and asks each proxy's static
     * getExpectedObjectSchemaInfo again, so callers may change the returned map without touching
     * this mediator. Its 27 keys are the same classes as MODEL_CLASSES.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Sized with the same hint of 27 as the model set: a 32-bucket table that resizes once to
        // 64 while the 27 entries go in.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(27);
        // Each key must be paired with the proxy of the same model. A mismatched pair here would
        // hand the schema of one model to another, and HashMap.put would silently replace any
        // earlier entry for a repeated key.
        infoMap.put(categoryListElem.class, jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(nombrePosition.class, jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(coverLayoutElem.class, jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(planElem.class, jp_co_synorio_digipriphotobook_model_planElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(trimming.class, jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(bodyPaperSize.class, jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MasterDataModel.class, jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(sizeItemImageIdByCourse.class, jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(sizeListElem.class, jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(coverLayoutOfElements.class, jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(coverPaperSize.class, jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(coverDesignElem.class, jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(photoElementsDataElem.class, jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(bodyLayoutOfElements.class, jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(stampMasterElem.class, jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(priceByCourse.class, jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(textElementListElem.class, jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(pageItemImageIdByCourse.class, jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(bodyLayoutElem.class, jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(pageCountListElem.class, jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(photoElementListElem.class, jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(coverDesignBySizeElem.class, jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(elementsDataId.class, jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(realFontSize3ByPageCount.class, jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(textElementsDataElem.class, jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(bodyDesignBySizeElem.class, jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(bodyDesignElem.class, jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.getExpectedObjectSchemaInfo());
        // The caller owns the returned map. Nothing in this class keeps a reference to it.
        return infoMap;
    }

    /**
     * Asks the proxy of the requested model to build its ColumnInfo from the supplied
     * OsSchemaInfo. The result is whatever object that proxy's static createColumnInfo returns.
     * copyOrUpdate later casts the result of realm.getSchema().getColumnInfo to the proxy-specific
     * ColumnInfo subtype, so each proxy is expected to return that subtype.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The base-class check runs before any clazz.equals call, so a problem with the class
        // argument is reported by checkClass rather than surfacing from inside the comparison
        // chain.
        checkClass(clazz);

        // equals on Class matches only the exact class. A subclass of categoryListElem, or a proxy
        // class itself, falls through every branch to the else and throws. Callers must pass the
        // model class, not an instance's runtime class.
        if (clazz.equals(categoryListElem.class)) {
            return jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(nombrePosition.class)) {
            return jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(coverLayoutElem.class)) {
            return jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(planElem.class)) {
            return jp_co_synorio_digipriphotobook_model_planElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(trimming.class)) {
            return jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(bodyPaperSize.class)) {
            return jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(MasterDataModel.class)) {
            return jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(sizeListElem.class)) {
            return jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(coverPaperSize.class)) {
            return jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(coverDesignElem.class)) {
            return jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(stampMasterElem.class)) {
            return jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(priceByCourse.class)) {
            return jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(textElementListElem.class)) {
            return jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(pageCountListElem.class)) {
            return jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(photoElementListElem.class)) {
            return jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(elementsDataId.class)) {
            return jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(textElementsDataElem.class)) {
            return jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(bodyDesignElem.class)) {
            // The chain is linear, so bodyDesignElem, the last entry, costs 27 comparisons per
            // call, while categoryListElem costs one. Reordering the branches changes only this
            // cost, never the result.
            return jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only when the class passed checkClass but is none of the 27 models. The
            // exception comes from the base class, so its message and type are decided there.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the name string for a model class. Each literal equals the class's own simple name;
     * for example, MasterDataModel.class maps to "MasterDataModel". If a model class is renamed,
     * its string here must be updated separately, because nothing ties the two together at compile
     * time.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Runs the same base-class check as createColumnInfo before the first comparison.
        checkClass(clazz);

        if (clazz.equals(categoryListElem.class)) {
            // The strings are fixed literals rather than clazz.getSimpleName(), so the name
            // returned here does not follow a rename of the class.
            return "categoryListElem";
        } else if (clazz.equals(nombrePosition.class)) {
            return "nombrePosition";
        } else if (clazz.equals(coverLayoutElem.class)) {
            return "coverLayoutElem";
        } else if (clazz.equals(planElem.class)) {
            return "planElem";
        } else if (clazz.equals(trimming.class)) {
            return "trimming";
        } else if (clazz.equals(bodyPaperSize.class)) {
            return "bodyPaperSize";
        } else if (clazz.equals(MasterDataModel.class)) {
            return "MasterDataModel";
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return "sizeItemImageIdByCourse";
        } else if (clazz.equals(sizeListElem.class)) {
            return "sizeListElem";
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return "coverLayoutOfElements";
        } else if (clazz.equals(coverPaperSize.class)) {
            return "coverPaperSize";
        } else if (clazz.equals(coverDesignElem.class)) {
            return "coverDesignElem";
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return "photoElementsDataElem";
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return "bodyLayoutOfElements";
        } else if (clazz.equals(stampMasterElem.class)) {
            return "stampMasterElem";
        } else if (clazz.equals(priceByCourse.class)) {
            return "priceByCourse";
        } else if (clazz.equals(textElementListElem.class)) {
            return "textElementListElem";
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return "pageItemImageIdByCourse";
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return "bodyLayoutElem";
        } else if (clazz.equals(pageCountListElem.class)) {
            return "pageCountListElem";
        } else if (clazz.equals(photoElementListElem.class)) {
            return "photoElementListElem";
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return "coverDesignBySizeElem";
        } else if (clazz.equals(elementsDataId.class)) {
            return "elementsDataId";
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return "realFontSize3ByPageCount";
        } else if (clazz.equals(textElementsDataElem.class)) {
            return "textElementsDataElem";
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return "bodyDesignBySizeElem";
        } else if (clazz.equals(bodyDesignElem.class)) {
            return "bodyDesignElem";
        } else {
            // Any class outside the 27 has no name here; the missing-proxy exception is thrown
            // instead of a fallback such as the Java simple name.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Constructs a proxy object for clazz that is bound to the given realm, row and column info.
     * The proxies are built with no-argument constructors, so those values cannot be passed in
     * directly. They are placed in BaseRealm.objectContext for the length of the call and removed
     * again before the method returns or throws.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is fetched once and reused for both set and clear. The same instance
        // is therefore cleared in the finally block even if an exception leaves the try block
        // early.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives as Object and is cast to BaseRealm here. A value of another type
            // throws ClassCastException inside the try, so the finally clear still runs. The set
            // happens before checkClass, so a failing class check also leaves the context cleared
            // on the way out.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Checked after the context is filled. The order only matters in that the finally
            // block clears whatever was set, whichever of the two fails.
            checkClass(clazz);

            if (clazz.equals(categoryListElem.class)) {
                // clazz.cast turns the concrete proxy into E at run time. It cannot fail here,
                // because the proxy is created in the branch for its own model class.
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy());
            } else if (clazz.equals(nombrePosition.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy());
            } else if (clazz.equals(coverLayoutElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy());
            } else if (clazz.equals(planElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_planElemRealmProxy());
            } else if (clazz.equals(trimming.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_trimmingRealmProxy());
            } else if (clazz.equals(bodyPaperSize.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy());
            } else if (clazz.equals(MasterDataModel.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy());
            } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy());
            } else if (clazz.equals(sizeListElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy());
            } else if (clazz.equals(coverLayoutOfElements.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy());
            } else if (clazz.equals(coverPaperSize.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy());
            } else if (clazz.equals(coverDesignElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy());
            } else if (clazz.equals(photoElementsDataElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy());
            } else if (clazz.equals(bodyLayoutOfElements.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy());
            } else if (clazz.equals(stampMasterElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy());
            } else if (clazz.equals(priceByCourse.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy());
            } else if (clazz.equals(textElementListElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy());
            } else if (clazz.equals(pageItemImageIdByCourse.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy());
            } else if (clazz.equals(bodyLayoutElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy());
            } else if (clazz.equals(pageCountListElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy());
            } else if (clazz.equals(photoElementListElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy());
            } else if (clazz.equals(coverDesignBySizeElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy());
            } else if (clazz.equals(elementsDataId.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy());
            } else if (clazz.equals(realFontSize3ByPageCount.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy());
            } else if (clazz.equals(textElementsDataElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy());
            } else if (clazz.equals(bodyDesignBySizeElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy());
            } else if (clazz.equals(bodyDesignElem.class)) {
                return clazz.cast(new jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy());
            } else {
                // Thrown from inside the try, so the context set above is cleared before the
                // exception reaches the caller.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing on every exit, normal or exceptional, means values staged for this call can
            // never be picked up by a later newInstance or other use of the same context.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared read-only set rather than a copy. Every caller sees the same instance,
     * and none of them can modify it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm or, with update set, updates a matching object, through the proxy of
     * obj's model class. The column info is looked up from the realm's schema on every call. The
     * update flag, the cache map and the import flags are passed through unchanged, and the
     * proxy's result is cast back to E.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // clazz was recovered from obj. A RealmObjectProxy instance reports its model class
        // through getSuperclass; any other instance reports its own class. For example, a managed
        // nombrePosition proxy resolves to nombrePosition.class, as does an unmanaged
        // nombrePosition. An unmanaged subclass of a model resolves to that subclass and reaches
        // the else branch. No checkClass call is made here.
        if (clazz.equals(categoryListElem.class)) {
            // getColumnInfo returns a general ColumnInfo, which is cast to the proxy's own nested
            // column-info type. The cast depends on createColumnInfo having produced that subtype
            // for this class. obj is cast to the model type, which holds because clazz was derived
            // from obj itself.
            return clazz.cast(jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.categoryListElemColumnInfo) realm.getSchema().getColumnInfo(categoryListElem.class), (categoryListElem) obj, update, cache, flags));
        } else if (clazz.equals(nombrePosition.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.nombrePositionColumnInfo) realm.getSchema().getColumnInfo(nombrePosition.class), (nombrePosition) obj, update, cache, flags));
        } else if (clazz.equals(coverLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.coverLayoutElemColumnInfo) realm.getSchema().getColumnInfo(coverLayoutElem.class), (coverLayoutElem) obj, update, cache, flags));
        } else if (clazz.equals(planElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_planElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_planElemRealmProxy.planElemColumnInfo) realm.getSchema().getColumnInfo(planElem.class), (planElem) obj, update, cache, flags));
        } else if (clazz.equals(trimming.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.trimmingColumnInfo) realm.getSchema().getColumnInfo(trimming.class), (trimming) obj, update, cache, flags));
        } else if (clazz.equals(bodyPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.bodyPaperSizeColumnInfo) realm.getSchema().getColumnInfo(bodyPaperSize.class), (bodyPaperSize) obj, update, cache, flags));
        } else if (clazz.equals(MasterDataModel.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.MasterDataModelColumnInfo) realm.getSchema().getColumnInfo(MasterDataModel.class), (MasterDataModel) obj, update, cache, flags));
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.sizeItemImageIdByCourseColumnInfo) realm.getSchema().getColumnInfo(sizeItemImageIdByCourse.class), (sizeItemImageIdByCourse) obj, update, cache, flags));
        } else if (clazz.equals(sizeListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.sizeListElemColumnInfo) realm.getSchema().getColumnInfo(sizeListElem.class), (sizeListElem) obj, update, cache, flags));
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.coverLayoutOfElementsColumnInfo) realm.getSchema().getColumnInfo(coverLayoutOfElements.class), (coverLayoutOfElements) obj, update, cache, flags));
        } else if (clazz.equals(coverPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.coverPaperSizeColumnInfo) realm.getSchema().getColumnInfo(coverPaperSize.class), (coverPaperSize) obj, update, cache, flags));
        } else if (clazz.equals(coverDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.coverDesignElemColumnInfo) realm.getSchema().getColumnInfo(coverDesignElem.class), (coverDesignElem) obj, update, cache, flags));
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.photoElementsDataElemColumnInfo) realm.getSchema().getColumnInfo(photoElementsDataElem.class), (photoElementsDataElem) obj, update, cache, flags));
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.bodyLayoutOfElementsColumnInfo) realm.getSchema().getColumnInfo(bodyLayoutOfElements.class), (bodyLayoutOfElements) obj, update, cache, flags));
        } else if (clazz.equals(stampMasterElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.stampMasterElemColumnInfo) realm.getSchema().getColumnInfo(stampMasterElem.class), (stampMasterElem) obj, update, cache, flags));
        } else if (clazz.equals(priceByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.priceByCourseColumnInfo) realm.getSchema().getColumnInfo(priceByCourse.class), (priceByCourse) obj, update, cache, flags));
        } else if (clazz.equals(textElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.textElementListElemColumnInfo) realm.getSchema().getColumnInfo(textElementListElem.class), (textElementListElem) obj, update, cache, flags));
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.pageItemImageIdByCourseColumnInfo) realm.getSchema().getColumnInfo(pageItemImageIdByCourse.class), (pageItemImageIdByCourse) obj, update, cache, flags));
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.bodyLayoutElemColumnInfo) realm.getSchema().getColumnInfo(bodyLayoutElem.class), (bodyLayoutElem) obj, update, cache, flags));
        } else if (clazz.equals(pageCountListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.pageCountListElemColumnInfo) realm.getSchema().getColumnInfo(pageCountListElem.class), (pageCountListElem) obj, update, cache, flags));
        } else if (clazz.equals(photoElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.photoElementListElemColumnInfo) realm.getSchema().getColumnInfo(photoElementListElem.class), (photoElementListElem) obj, update, cache, flags));
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.coverDesignBySizeElemColumnInfo) realm.getSchema().getColumnInfo(coverDesignBySizeElem.class), (coverDesignBySizeElem) obj, update, cache, flags));
        } else if (clazz.equals(elementsDataId.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.elementsDataIdColumnInfo) realm.getSchema().getColumnInfo(elementsDataId.class), (elementsDataId) obj, update, cache, flags));
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.realFontSize3ByPageCountColumnInfo) realm.getSchema().getColumnInfo(realFontSize3ByPageCount.class), (realFontSize3ByPageCount) obj, update, cache, flags));
        } else if (clazz.equals(textElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.textElementsDataElemColumnInfo) realm.getSchema().getColumnInfo(textElementsDataElem.class), (textElementsDataElem) obj, update, cache, flags));
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.bodyDesignBySizeElemColumnInfo) realm.getSchema().getColumnInfo(bodyDesignBySizeElem.class), (bodyDesignBySizeElem) obj, update, cache, flags));
        } else if (clazz.equals(bodyDesignElem.class)) {
            // As in every chain here, the last model needs all 27 comparisons before its proxy is
            // called.
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.copyOrUpdate(realm, (jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.bodyDesignElemColumnInfo) realm.getSchema().getColumnInfo(bodyDesignElem.class), (bodyDesignElem) obj, update, cache, flags));
        } else {
            // Reached when obj's resolved class is not one of the 27. The object is not copied and
            // nothing is written.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object into realm through the proxy of its model class and returns nothing. The
     * cache map is supplied by the caller and passed straight to the proxy, so several insert
     * calls that share one map also share whatever the proxies record in it.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

        // The model class is recovered exactly as in copyOrUpdate: superclass for a
        // RealmObjectProxy, own class otherwise. The existing cast comment holds because only
        // those two cases reach the chain with a known model.
        if (clazz.equals(categoryListElem.class)) {
            // The cast to categoryListElem cannot fail, since clazz was taken from object and
            // compared for exact equality.
            jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insert(realm, (categoryListElem) object, cache);
        } else if (clazz.equals(nombrePosition.class)) {
            jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insert(realm, (nombrePosition) object, cache);
        } else if (clazz.equals(coverLayoutElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insert(realm, (coverLayoutElem) object, cache);
        } else if (clazz.equals(planElem.class)) {
            jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insert(realm, (planElem) object, cache);
        } else if (clazz.equals(trimming.class)) {
            jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insert(realm, (trimming) object, cache);
        } else if (clazz.equals(bodyPaperSize.class)) {
            jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insert(realm, (bodyPaperSize) object, cache);
        } else if (clazz.equals(MasterDataModel.class)) {
            jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insert(realm, (MasterDataModel) object, cache);
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insert(realm, (sizeItemImageIdByCourse) object, cache);
        } else if (clazz.equals(sizeListElem.class)) {
            jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insert(realm, (sizeListElem) object, cache);
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insert(realm, (coverLayoutOfElements) object, cache);
        } else if (clazz.equals(coverPaperSize.class)) {
            jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insert(realm, (coverPaperSize) object, cache);
        } else if (clazz.equals(coverDesignElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insert(realm, (coverDesignElem) object, cache);
        } else if (clazz.equals(photoElementsDataElem.class)) {
            jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insert(realm, (photoElementsDataElem) object, cache);
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insert(realm, (bodyLayoutOfElements) object, cache);
        } else if (clazz.equals(stampMasterElem.class)) {
            jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insert(realm, (stampMasterElem) object, cache);
        } else if (clazz.equals(priceByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insert(realm, (priceByCourse) object, cache);
        } else if (clazz.equals(textElementListElem.class)) {
            jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insert(realm, (textElementListElem) object, cache);
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insert(realm, (pageItemImageIdByCourse) object, cache);
        } else if (clazz.equals(bodyLayoutElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insert(realm, (bodyLayoutElem) object, cache);
        } else if (clazz.equals(pageCountListElem.class)) {
            jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insert(realm, (pageCountListElem) object, cache);
        } else if (clazz.equals(photoElementListElem.class)) {
            jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insert(realm, (photoElementListElem) object, cache);
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insert(realm, (coverDesignBySizeElem) object, cache);
        } else if (clazz.equals(elementsDataId.class)) {
            jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insert(realm, (elementsDataId) object, cache);
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insert(realm, (realFontSize3ByPageCount) object, cache);
        } else if (clazz.equals(textElementsDataElem.class)) {
            jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insert(realm, (textElementsDataElem) object, cache);
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insert(realm, (bodyDesignBySizeElem) object, cache);
        } else if (clazz.equals(bodyDesignElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insert(realm, (bodyDesignElem) object, cache);
        } else {
            // An object of an unknown class throws before any proxy is called.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection, assuming that every element has the model class of the first.
     * The first element is inserted on its own. The rest are handed, as the partly consumed
     * iterator, to the iterator overload of that same proxy. One cache map, created here, is
     * shared by both calls.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // A single iterator is used for both steps. Taking a fresh iterator for the second step
        // would insert the first element twice.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map is sized from the collection, so an empty collection still allocates a small
        // map. Any entries the proxies place in it live only for this call, because the map is
        // never returned or stored.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: no class is resolved, no proxy is called and no
        // exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // Only the first element's class picks the proxy. A later element of another model is
            // passed to this proxy's iterator method as well, and this method does not check it.
            if (clazz.equals(categoryListElem.class)) {
                jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insert(realm, (categoryListElem) object, cache);
            } else if (clazz.equals(nombrePosition.class)) {
                jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insert(realm, (nombrePosition) object, cache);
            } else if (clazz.equals(coverLayoutElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insert(realm, (coverLayoutElem) object, cache);
            } else if (clazz.equals(planElem.class)) {
                jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insert(realm, (planElem) object, cache);
            } else if (clazz.equals(trimming.class)) {
                jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insert(realm, (trimming) object, cache);
            } else if (clazz.equals(bodyPaperSize.class)) {
                jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insert(realm, (bodyPaperSize) object, cache);
            } else if (clazz.equals(MasterDataModel.class)) {
                jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insert(realm, (MasterDataModel) object, cache);
            } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insert(realm, (sizeItemImageIdByCourse) object, cache);
            } else if (clazz.equals(sizeListElem.class)) {
                jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insert(realm, (sizeListElem) object, cache);
            } else if (clazz.equals(coverLayoutOfElements.class)) {
                jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insert(realm, (coverLayoutOfElements) object, cache);
            } else if (clazz.equals(coverPaperSize.class)) {
                jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insert(realm, (coverPaperSize) object, cache);
            } else if (clazz.equals(coverDesignElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insert(realm, (coverDesignElem) object, cache);
            } else if (clazz.equals(photoElementsDataElem.class)) {
                jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insert(realm, (photoElementsDataElem) object, cache);
            } else if (clazz.equals(bodyLayoutOfElements.class)) {
                jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insert(realm, (bodyLayoutOfElements) object, cache);
            } else if (clazz.equals(stampMasterElem.class)) {
                jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insert(realm, (stampMasterElem) object, cache);
            } else if (clazz.equals(priceByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insert(realm, (priceByCourse) object, cache);
            } else if (clazz.equals(textElementListElem.class)) {
                jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insert(realm, (textElementListElem) object, cache);
            } else if (clazz.equals(pageItemImageIdByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insert(realm, (pageItemImageIdByCourse) object, cache);
            } else if (clazz.equals(bodyLayoutElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insert(realm, (bodyLayoutElem) object, cache);
            } else if (clazz.equals(pageCountListElem.class)) {
                jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insert(realm, (pageCountListElem) object, cache);
            } else if (clazz.equals(photoElementListElem.class)) {
                jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insert(realm, (photoElementListElem) object, cache);
            } else if (clazz.equals(coverDesignBySizeElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insert(realm, (coverDesignBySizeElem) object, cache);
            } else if (clazz.equals(elementsDataId.class)) {
                jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insert(realm, (elementsDataId) object, cache);
            } else if (clazz.equals(realFontSize3ByPageCount.class)) {
                jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insert(realm, (realFontSize3ByPageCount) object, cache);
            } else if (clazz.equals(textElementsDataElem.class)) {
                jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insert(realm, (textElementsDataElem) object, cache);
            } else if (clazz.equals(bodyDesignBySizeElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insert(realm, (bodyDesignBySizeElem) object, cache);
            } else if (clazz.equals(bodyDesignElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insert(realm, (bodyDesignElem) object, cache);
            } else {
                // An unknown class on the first element stops the whole call before the iterator
                // step runs.
                throw getMissingProxyClassException(clazz);
            }
            // With a one-element collection the iterator is already exhausted here, so only the
            // single-object insert above has run.
            if (iterator.hasNext()) {
                // The branch is chosen again from the same clazz, so the remaining elements go to
                // the same proxy as the first.
                if (clazz.equals(categoryListElem.class)) {
                    // The iterator has already passed the first element. For a list of three
                    // planElem, for example, the first goes through insert(realm, object, cache)
                    // and the proxy's iterator method sees only the second and third, with the
                    // same cache.
                    jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(nombrePosition.class)) {
                    jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(coverLayoutElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(planElem.class)) {
                    jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(trimming.class)) {
                    jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(bodyPaperSize.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MasterDataModel.class)) {
                    jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(sizeListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(coverLayoutOfElements.class)) {
                    jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(coverPaperSize.class)) {
                    jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(coverDesignElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(photoElementsDataElem.class)) {
                    jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(bodyLayoutOfElements.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(stampMasterElem.class)) {
                    jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(priceByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(textElementListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(pageItemImageIdByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(bodyLayoutElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(pageCountListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(photoElementListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(coverDesignBySizeElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(elementsDataId.class)) {
                    jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(realFontSize3ByPageCount.class)) {
                    jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(textElementsDataElem.class)) {
                    jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(bodyDesignBySizeElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(bodyDesignElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Inserts or updates one object through the proxy of its model class. It mirrors the
     * single-object insert in class resolution and cache handling; only the proxy method called
     * differs. Any difference between inserting and updating an existing object is decided inside
     * the proxy.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        // clazz comes from obj's superclass when obj is a RealmObjectProxy, otherwise from obj's
        // own class. The exact-equality chain then picks the proxy.
        if (clazz.equals(categoryListElem.class)) {
            jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insertOrUpdate(realm, (categoryListElem) obj, cache);
        } else if (clazz.equals(nombrePosition.class)) {
            jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insertOrUpdate(realm, (nombrePosition) obj, cache);
        } else if (clazz.equals(coverLayoutElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insertOrUpdate(realm, (coverLayoutElem) obj, cache);
        } else if (clazz.equals(planElem.class)) {
            jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insertOrUpdate(realm, (planElem) obj, cache);
        } else if (clazz.equals(trimming.class)) {
            jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insertOrUpdate(realm, (trimming) obj, cache);
        } else if (clazz.equals(bodyPaperSize.class)) {
            jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insertOrUpdate(realm, (bodyPaperSize) obj, cache);
        } else if (clazz.equals(MasterDataModel.class)) {
            jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insertOrUpdate(realm, (MasterDataModel) obj, cache);
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insertOrUpdate(realm, (sizeItemImageIdByCourse) obj, cache);
        } else if (clazz.equals(sizeListElem.class)) {
            jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insertOrUpdate(realm, (sizeListElem) obj, cache);
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insertOrUpdate(realm, (coverLayoutOfElements) obj, cache);
        } else if (clazz.equals(coverPaperSize.class)) {
            jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insertOrUpdate(realm, (coverPaperSize) obj, cache);
        } else if (clazz.equals(coverDesignElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insertOrUpdate(realm, (coverDesignElem) obj, cache);
        } else if (clazz.equals(photoElementsDataElem.class)) {
            jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insertOrUpdate(realm, (photoElementsDataElem) obj, cache);
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insertOrUpdate(realm, (bodyLayoutOfElements) obj, cache);
        } else if (clazz.equals(stampMasterElem.class)) {
            jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insertOrUpdate(realm, (stampMasterElem) obj, cache);
        } else if (clazz.equals(priceByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insertOrUpdate(realm, (priceByCourse) obj, cache);
        } else if (clazz.equals(textElementListElem.class)) {
            jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insertOrUpdate(realm, (textElementListElem) obj, cache);
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insertOrUpdate(realm, (pageItemImageIdByCourse) obj, cache);
        } else if (clazz.equals(bodyLayoutElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insertOrUpdate(realm, (bodyLayoutElem) obj, cache);
        } else if (clazz.equals(pageCountListElem.class)) {
            jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insertOrUpdate(realm, (pageCountListElem) obj, cache);
        } else if (clazz.equals(photoElementListElem.class)) {
            jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insertOrUpdate(realm, (photoElementListElem) obj, cache);
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insertOrUpdate(realm, (coverDesignBySizeElem) obj, cache);
        } else if (clazz.equals(elementsDataId.class)) {
            jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insertOrUpdate(realm, (elementsDataId) obj, cache);
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insertOrUpdate(realm, (realFontSize3ByPageCount) obj, cache);
        } else if (clazz.equals(textElementsDataElem.class)) {
            jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insertOrUpdate(realm, (textElementsDataElem) obj, cache);
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insertOrUpdate(realm, (bodyDesignBySizeElem) obj, cache);
        } else if (clazz.equals(bodyDesignElem.class)) {
            jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insertOrUpdate(realm, (bodyDesignElem) obj, cache);
        } else {
            // No proxy is called for an unknown class, so nothing is written for it.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Collection form of insertOrUpdate, with the same two-step shape as the collection insert.
     * The first element fixes the model class and is handled alone. The rest of the iterator goes
     * to that proxy's iterator overload, and both steps share one cache map sized from the
     * collection.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map is local to this call, like the one in the collection insert, and is dropped
        // when the call ends.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection returns at once without touching the realm.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // The proxy is chosen from the first element only, and later elements are not checked
            // against it.
            if (clazz.equals(categoryListElem.class)) {
                jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insertOrUpdate(realm, (categoryListElem) object, cache);
            } else if (clazz.equals(nombrePosition.class)) {
                jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insertOrUpdate(realm, (nombrePosition) object, cache);
            } else if (clazz.equals(coverLayoutElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insertOrUpdate(realm, (coverLayoutElem) object, cache);
            } else if (clazz.equals(planElem.class)) {
                jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insertOrUpdate(realm, (planElem) object, cache);
            } else if (clazz.equals(trimming.class)) {
                jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insertOrUpdate(realm, (trimming) object, cache);
            } else if (clazz.equals(bodyPaperSize.class)) {
                jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insertOrUpdate(realm, (bodyPaperSize) object, cache);
            } else if (clazz.equals(MasterDataModel.class)) {
                jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insertOrUpdate(realm, (MasterDataModel) object, cache);
            } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insertOrUpdate(realm, (sizeItemImageIdByCourse) object, cache);
            } else if (clazz.equals(sizeListElem.class)) {
                jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insertOrUpdate(realm, (sizeListElem) object, cache);
            } else if (clazz.equals(coverLayoutOfElements.class)) {
                jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insertOrUpdate(realm, (coverLayoutOfElements) object, cache);
            } else if (clazz.equals(coverPaperSize.class)) {
                jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insertOrUpdate(realm, (coverPaperSize) object, cache);
            } else if (clazz.equals(coverDesignElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insertOrUpdate(realm, (coverDesignElem) object, cache);
            } else if (clazz.equals(photoElementsDataElem.class)) {
                jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insertOrUpdate(realm, (photoElementsDataElem) object, cache);
            } else if (clazz.equals(bodyLayoutOfElements.class)) {
                jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insertOrUpdate(realm, (bodyLayoutOfElements) object, cache);
            } else if (clazz.equals(stampMasterElem.class)) {
                jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insertOrUpdate(realm, (stampMasterElem) object, cache);
            } else if (clazz.equals(priceByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insertOrUpdate(realm, (priceByCourse) object, cache);
            } else if (clazz.equals(textElementListElem.class)) {
                jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insertOrUpdate(realm, (textElementListElem) object, cache);
            } else if (clazz.equals(pageItemImageIdByCourse.class)) {
                jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insertOrUpdate(realm, (pageItemImageIdByCourse) object, cache);
            } else if (clazz.equals(bodyLayoutElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insertOrUpdate(realm, (bodyLayoutElem) object, cache);
            } else if (clazz.equals(pageCountListElem.class)) {
                jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insertOrUpdate(realm, (pageCountListElem) object, cache);
            } else if (clazz.equals(photoElementListElem.class)) {
                jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insertOrUpdate(realm, (photoElementListElem) object, cache);
            } else if (clazz.equals(coverDesignBySizeElem.class)) {
                jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insertOrUpdate(realm, (coverDesignBySizeElem) object, cache);
            } else if (clazz.equals(elementsDataId.class)) {
                jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insertOrUpdate(realm, (elementsDataId) object, cache);
            } else if (clazz.equals(realFontSize3ByPageCount.class)) {
                jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insertOrUpdate(realm, (realFontSize3ByPageCount) object, cache);
            } else if (clazz.equals(textElementsDataElem.class)) {
                jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insertOrUpdate(realm, (textElementsDataElem) object, cache);
            } else if (clazz.equals(bodyDesignBySizeElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insertOrUpdate(realm, (bodyDesignBySizeElem) object, cache);
            } else if (clazz.equals(bodyDesignElem.class)) {
                jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insertOrUpdate(realm, (bodyDesignElem) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Skipped when the collection held exactly one element.
            if (iterator.hasNext()) {
                // The same clazz as the first step, so all remaining elements reach the same
                // proxy. The partly consumed iterator ensures the first element is not processed
                // again.
                if (clazz.equals(categoryListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(nombrePosition.class)) {
                    jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(coverLayoutElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(planElem.class)) {
                    jp_co_synorio_digipriphotobook_model_planElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(trimming.class)) {
                    jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(bodyPaperSize.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MasterDataModel.class)) {
                    jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(sizeListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(coverLayoutOfElements.class)) {
                    jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(coverPaperSize.class)) {
                    jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(coverDesignElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(photoElementsDataElem.class)) {
                    jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(bodyLayoutOfElements.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(stampMasterElem.class)) {
                    jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(priceByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(textElementListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(pageItemImageIdByCourse.class)) {
                    jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(bodyLayoutElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(pageCountListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(photoElementListElem.class)) {
                    jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(coverDesignBySizeElem.class)) {
                    jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(elementsDataId.class)) {
                    jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(realFontSize3ByPageCount.class)) {
                    jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(textElementsDataElem.class)) {
                    jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(bodyDesignBySizeElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(bodyDesignElem.class)) {
                    jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or, when update is true, updates an object of clazz from a parsed JSONObject through
     * that model's proxy. Unlike copyOrUpdate, the class comes from the caller, not from the data.
     * JSONException from the proxy propagates unchanged, and the proxy's result is cast to E.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The base-class check runs before the first comparison.
        checkClass(clazz);

        if (clazz.equals(categoryListElem.class)) {
            // json and update pass through untouched. Which keys are read, and how missing keys
            // are treated, is decided inside the proxy.
            return clazz.cast(jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(nombrePosition.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(coverLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(planElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_planElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(trimming.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(bodyPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MasterDataModel.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(sizeListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(coverPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(coverDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(stampMasterElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(priceByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(textElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(pageCountListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(photoElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(elementsDataId.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(textElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(bodyDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // An unknown class throws before the JSON is read at all.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an object of clazz by reading from an android.util.JsonReader through that model's
     * proxy. The method does not read the reader itself, so the proxy consumes it from its current
     * position. An IOException from the reader propagates to the caller.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Same base-class check as the other entry points that receive a Class.
        checkClass(clazz);

        if (clazz.equals(categoryListElem.class)) {
            // There is no update flag here, unlike createOrUpdateUsingJsonObject. Only creation is
            // requested from the proxy.
            return clazz.cast(jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(nombrePosition.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(coverLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(planElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_planElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(trimming.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(bodyPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MasterDataModel.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(sizeListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(coverPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(coverDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(stampMasterElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(priceByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(textElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(pageCountListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(photoElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(elementsDataId.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(textElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(bodyDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws before the reader is touched, leaving its position
            // unchanged.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds an unmanaged copy of a realm object through the proxy of its model class. maxDepth
     * and the cache map are passed straight through, and the result is cast back to E.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // clazz is always taken from getSuperclass, without the instanceof test used by
        // copyOrUpdate. A proxy instance resolves to its model class. A plain unmanaged model
        // object resolves to the model's own superclass, for example RealmObject, which matches no
        // branch and throws the missing-proxy exception.
        if (clazz.equals(categoryListElem.class)) {
            // The literal 0 is passed before maxDepth on every call, so each top-level copy starts
            // from the same starting value whatever the caller supplies.
            return clazz.cast(jp_co_synorio_digipriphotobook_model_categoryListElemRealmProxy.createDetachedCopy((categoryListElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(nombrePosition.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_nombrePositionRealmProxy.createDetachedCopy((nombrePosition) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(coverLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutElemRealmProxy.createDetachedCopy((coverLayoutElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(planElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_planElemRealmProxy.createDetachedCopy((planElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(trimming.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_trimmingRealmProxy.createDetachedCopy((trimming) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(bodyPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyPaperSizeRealmProxy.createDetachedCopy((bodyPaperSize) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MasterDataModel.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_MasterDataModelRealmProxy.createDetachedCopy((MasterDataModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeItemImageIdByCourseRealmProxy.createDetachedCopy((sizeItemImageIdByCourse) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(sizeListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_sizeListElemRealmProxy.createDetachedCopy((sizeListElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverLayoutOfElementsRealmProxy.createDetachedCopy((coverLayoutOfElements) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(coverPaperSize.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverPaperSizeRealmProxy.createDetachedCopy((coverPaperSize) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(coverDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignElemRealmProxy.createDetachedCopy((coverDesignElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementsDataElemRealmProxy.createDetachedCopy((photoElementsDataElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutOfElementsRealmProxy.createDetachedCopy((bodyLayoutOfElements) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(stampMasterElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_stampMasterElemRealmProxy.createDetachedCopy((stampMasterElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(priceByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_priceByCourseRealmProxy.createDetachedCopy((priceByCourse) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(textElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementListElemRealmProxy.createDetachedCopy((textElementListElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageItemImageIdByCourseRealmProxy.createDetachedCopy((pageItemImageIdByCourse) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyLayoutElemRealmProxy.createDetachedCopy((bodyLayoutElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(pageCountListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_pageCountListElemRealmProxy.createDetachedCopy((pageCountListElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(photoElementListElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_photoElementListElemRealmProxy.createDetachedCopy((photoElementListElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_coverDesignBySizeElemRealmProxy.createDetachedCopy((coverDesignBySizeElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(elementsDataId.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_elementsDataIdRealmProxy.createDetachedCopy((elementsDataId) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_realFontSize3ByPageCountRealmProxy.createDetachedCopy((realFontSize3ByPageCount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(textElementsDataElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_textElementsDataElemRealmProxy.createDetachedCopy((textElementsDataElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignBySizeElemRealmProxy.createDetachedCopy((bodyDesignBySizeElem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(bodyDesignElem.class)) {
            return clazz.cast(jp_co_synorio_digipriphotobook_model_bodyDesignElemRealmProxy.createDetachedCopy((bodyDesignElem) realmObject, 0, maxDepth, cache));
        } else {
            // Reached for any object whose superclass is not one of the 27 models, including
            // unmanaged model instances as described above.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports whether a model class is embedded. All 27 branches return false, so every known
     * model is treated as a standalone object, and any other class throws instead of returning
     * false. There is no checkClass call here.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // Each branch returns the same constant. Changing one model's result would have to be
        // matched in updateEmbeddedObject, which throws for all 27.
        if (clazz.equals(categoryListElem.class)) {
            return false;
        } else if (clazz.equals(nombrePosition.class)) {
            return false;
        } else if (clazz.equals(coverLayoutElem.class)) {
            return false;
        } else if (clazz.equals(planElem.class)) {
            return false;
        } else if (clazz.equals(trimming.class)) {
            return false;
        } else if (clazz.equals(bodyPaperSize.class)) {
            return false;
        } else if (clazz.equals(MasterDataModel.class)) {
            return false;
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            return false;
        } else if (clazz.equals(sizeListElem.class)) {
            return false;
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            return false;
        } else if (clazz.equals(coverPaperSize.class)) {
            return false;
        } else if (clazz.equals(coverDesignElem.class)) {
            return false;
        } else if (clazz.equals(photoElementsDataElem.class)) {
            return false;
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            return false;
        } else if (clazz.equals(stampMasterElem.class)) {
            return false;
        } else if (clazz.equals(priceByCourse.class)) {
            return false;
        } else if (clazz.equals(textElementListElem.class)) {
            return false;
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            return false;
        } else if (clazz.equals(bodyLayoutElem.class)) {
            return false;
        } else if (clazz.equals(pageCountListElem.class)) {
            return false;
        } else if (clazz.equals(photoElementListElem.class)) {
            return false;
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            return false;
        } else if (clazz.equals(elementsDataId.class)) {
            return false;
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            return false;
        } else if (clazz.equals(textElementsDataElem.class)) {
            return false;
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            return false;
        } else if (clazz.equals(bodyDesignElem.class)) {
            return false;
        } else {
            // An unknown class throws here, so a caller cannot read false as meaning the class is
            // unknown.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Handles updating an embedded object, but every path throws. Each known model gets
     * getNotEmbeddedClassException and any other class gets the missing-proxy exception. This
     * matches isEmbedded, which answers false for all 27 models. The method never returns normally
     * and writes nothing.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) managedObject.getClass().getSuperclass();

        // As in createDetachedCopy, the class comes from managedObject's superclass, so a managed
        // proxy resolves to its model class before the comparisons.
        if (clazz.equals(categoryListElem.class)) {
            // The message uses the model's fully qualified name as a literal string. That string
            // must be updated by hand if the class is moved or renamed.
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.categoryListElem");
        } else if (clazz.equals(nombrePosition.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.nombrePosition");
        } else if (clazz.equals(coverLayoutElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.coverLayoutElem");
        } else if (clazz.equals(planElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.planElem");
        } else if (clazz.equals(trimming.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.trimming");
        } else if (clazz.equals(bodyPaperSize.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.bodyPaperSize");
        } else if (clazz.equals(MasterDataModel.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.MasterDataModel");
        } else if (clazz.equals(sizeItemImageIdByCourse.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.sizeItemImageIdByCourse");
        } else if (clazz.equals(sizeListElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.sizeListElem");
        } else if (clazz.equals(coverLayoutOfElements.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.coverLayoutOfElements");
        } else if (clazz.equals(coverPaperSize.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.coverPaperSize");
        } else if (clazz.equals(coverDesignElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.coverDesignElem");
        } else if (clazz.equals(photoElementsDataElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.photoElementsDataElem");
        } else if (clazz.equals(bodyLayoutOfElements.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.bodyLayoutOfElements");
        } else if (clazz.equals(stampMasterElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.stampMasterElem");
        } else if (clazz.equals(priceByCourse.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.priceByCourse");
        } else if (clazz.equals(textElementListElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.textElementListElem");
        } else if (clazz.equals(pageItemImageIdByCourse.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.pageItemImageIdByCourse");
        } else if (clazz.equals(bodyLayoutElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.bodyLayoutElem");
        } else if (clazz.equals(pageCountListElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.pageCountListElem");
        } else if (clazz.equals(photoElementListElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.photoElementListElem");
        } else if (clazz.equals(coverDesignBySizeElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.coverDesignBySizeElem");
        } else if (clazz.equals(elementsDataId.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.elementsDataId");
        } else if (clazz.equals(realFontSize3ByPageCount.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.realFontSize3ByPageCount");
        } else if (clazz.equals(textElementsDataElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.textElementsDataElem");
        } else if (clazz.equals(bodyDesignBySizeElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.bodyDesignBySizeElem");
        } else if (clazz.equals(bodyDesignElem.class)) {
            throw getNotEmbeddedClassException("jp.co.synorio.digipriphotobook.model.bodyDesignElem");
        } else {
            // Reached when managedObject's superclass is not one of the 27 models.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the constant true on every call. Nothing in this class reads the value.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
