/*
 * Bulk lookups used when importing insured info and file ledgers: insurance items by welfare type,
 * each person's live files with their insured rows, and all versions of insured rows or ledgers
 * per file. Each method runs one query per entity with an "in" filter on the passed ids and
 * indexes the rows in hash maps, so callers look rows up by id or number instead of querying per
 * row. getDBSinSurBaseVersion narrows a version list to one welfare type before handing it to
 * SinSurFileStdServiceHelper.getSourceVersion.
 */
package kd.sit.hcsi.business.file;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 参保信息、管理台账导入的查询帮助类
 */
public class SinSurFileStdImportServiceHelper {

    /**
     * 查询险种的社保项目
     *
     * @param welfareTypeIds 险种id
     * @return map<险种id, map<参保属性id, 社保项目>>
     */
    public static Map<Long, Map<Long, DynamicObject>> queryInsuranceItem(Set<Long> welfareTypeIds) {
        DynamicObject[] insuranceItems = new HRBaseServiceHelper("sitbs_insuranceitem").query("id,welfaretype,insuranceprop",
            new QFilter[] {new QFilter("welfaretype", "in", welfareTypeIds)});
        Map<Long, Map<Long, DynamicObject>> insuranceItemMap = new HashMap<>(welfareTypeIds.size());
        for (DynamicObject insuranceItem : insuranceItems) {
            // Rows are keyed by welfare type and then by insurance property; if two items share
            // both, the later row in the result replaces the earlier one, and a welfare type with
            // no item gets no entry.
            insuranceItemMap.computeIfAbsent(insuranceItem.getLong("welfaretype.id"), key -> new HashMap<>(4))
                .put(insuranceItem.getLong("insuranceprop.id"), insuranceItem);
        }
        return insuranceItemMap;
    }

    /**
     * 查询人员的有效档案及这些档案下指定险种的参保信息
     *
     * @param personIndexIds 人员索引id
     * @param welfareTypeIds 险种id
     * @return map<人员索引id, {hcsi_sinsurfile: 档案, hcsi_sinsurbase: 参保信息}>
     */
    public static Map<Long, Map<String, List<DynamicObject>>> queryPersonIndexSinSurBases(Set<Long> personIndexIds, List<Long> welfareTypeIds) {
        QFilter fileFilter = new QFilter("personindexid", "in", personIndexIds);
        fileFilter.and("iscurrentversion", "=", Boolean.TRUE);
        fileFilter.and("status", "!=", "E");
        DynamicObject[] sinSurFiles = new HRBaseServiceHelper("hcsi_sinsurfile").query("id,number,personindexid", fileFilter.toArray());
        Map<Long, Map<String, List<DynamicObject>>> personIndexSinSurBases = new HashMap<>(personIndexIds.size());
        // Each file's person is remembered because the insured rows queried next carry only a file
        // id; a person with no matching file never gets an entry in the result.
        Map<Long, Long> personIndexIdByFileId = new HashMap<>(sinSurFiles.length);
        for (DynamicObject sinSurFile : sinSurFiles) {
            personIndexIdByFileId.put(sinSurFile.getLong("id"), sinSurFile.getLong("personindexid"));
            personIndexSinSurBases.computeIfAbsent(sinSurFile.getLong("personindexid"), key -> new HashMap<>(2))
                .computeIfAbsent("hcsi_sinsurfile", key -> new ArrayList<>(10)).add(sinSurFile);
        }
        // The second query is limited to the files just found, so every insured row's file id is
        // in personIndexIdByFileId and the person lookup below finds an entry. A person with files
        // but no matching rows keeps only the file list.
        QFilter baseFilter = new QFilter("sinsurfile", "in", personIndexIdByFileId.keySet());
        baseFilter.and("welfaretype", "in", welfareTypeIds);
        DynamicObject[] sinSurBases = new HRBaseServiceHelper("hcsi_sinsurbase").query("sinsurfile,welfaretype,insured,bsed,bsled", baseFilter.toArray());
        for (DynamicObject sinSurBase : sinSurBases) {
            personIndexSinSurBases.get(personIndexIdByFileId.get(sinSurBase.getLong("sinsurfile.id")))
                .computeIfAbsent("hcsi_sinsurbase", key -> new ArrayList<>(10)).add(sinSurBase);
        }
        return personIndexSinSurBases;
    }

    /**
     * 获取指定日期的险种参保信息版本
     *
     * @param date          日期
     * @param versions      参保信息版本
     * @param welfareTypeId 险种id
     * @return 该险种生效区间（含两端）包含该日期的版本；日期早于该险种所有版本时为最早的版本；没有时为null
     */
    public static DynamicObject getDBSinSurBaseVersion(Date date, List<DynamicObject> versions, Long welfareTypeId) {
        // The versions are first narrowed to the given welfare type, then picked by the rules of
        // getSourceVersion: a version covering the date, else the earliest one when the date comes
        // before it.
        return SinSurFileStdServiceHelper.getSourceVersion(date, versions.stream()
            .filter(version -> version.getLong("welfaretype.id") == welfareTypeId).collect(Collectors.toList()));
    }

    /**
     * 查询档案的参保信息
     *
     * @param sinSurFiles 档案
     * @return map<档案编码, map<TRUE: 当前版本, FALSE: 所有版本>>，每个档案都有一项
     */
    public static Map<String, Map<Boolean, List<DynamicObject>>> querySinSurFileBases(List<DynamicObject> sinSurFiles) {
        return queryFileVersions("hcsi_sinsurbase", sinSurFiles);
    }

    /**
     * 查询档案的管理台账
     *
     * @param sinSurFiles 档案
     * @return map<档案编码, map<TRUE: 当前版本, FALSE: 所有版本>>，每个档案都有一项
     */
    public static Map<String, Map<Boolean, List<DynamicObject>>> querySinSurFileStds(Collection<DynamicObject> sinSurFiles) {
        return queryFileVersions("hcsi_sinsurfilestd", sinSurFiles);
    }

    /**
     * Shared by the two query methods above, this builds one version map per passed file before
     * querying, so a file with no rows still maps to an empty map rather than being absent. The
     * number-keyed map and the id-keyed map point to the same inner maps, so rows filed by id also
     * show up under the file number.
     */
    private static Map<String, Map<Boolean, List<DynamicObject>>> queryFileVersions(String entityName, Collection<DynamicObject> sinSurFiles) {
        Map<String, Map<Boolean, List<DynamicObject>>> fileVersions = new HashMap<>(sinSurFiles.size());
        Map<Long, Map<Boolean, List<DynamicObject>>> fileVersionsById = new HashMap<>(sinSurFiles.size());
        for (DynamicObject sinSurFile : sinSurFiles) {
            Map<Boolean, List<DynamicObject>> versions = new HashMap<>(2);
            // If two passed files share a number, the later file's map replaces the earlier one in
            // the returned map, though rows for both files are still queried.
            fileVersions.put(sinSurFile.getString("number"), versions);
            fileVersionsById.put(sinSurFile.getLong("id"), versions);
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).query(
            new QFilter[] {new QFilter("sinsurfile", "in", fileVersionsById.keySet())});
        for (DynamicObject row : rows) {
            Map<Boolean, List<DynamicObject>> versions = fileVersionsById.get(row.getLong("sinsurfile.id"));
            // A current row goes into both lists, so the FALSE list holds every version and the
            // TRUE list is a subset of it; a file with rows but none current has no TRUE key.
            if (row.getBoolean("iscurrentversion")) {
                versions.computeIfAbsent(Boolean.TRUE, key -> new ArrayList<>(10)).add(row);
            }
            versions.computeIfAbsent(Boolean.FALSE, key -> new ArrayList<>(10)).add(row);
        }
        return fileVersions;
    }
}
