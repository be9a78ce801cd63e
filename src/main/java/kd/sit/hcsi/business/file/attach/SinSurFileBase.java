/*
 * Carries one insurance file's batch request through conversion, validation, parsing and save: the
 * file, its social insurance standard, the effective dates and one SinSurBase per welfare type.
 * Parsing stores the generated or updated file-std row here together with its key, and
 * dealOperationResult later uses that key to map save errors back to the request. When the id,
 * number, row index or unique code was never set, its getter falls back to the first base, so
 * failures can still be reported when only the bases were filled.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量参保对象：一个档案及其参保信息
 */
public class SinSurFileBase {

    private Long sinSurFileId;
    private String sinSurFileNumber;
    private DynamicObject sinSurFile;
    private Long sinSurStdId;
    private String sinSurStdName;
    /**
     * Its stdentryentity rows decide which welfare types get default bases and which existing
     * welfare types count as reduced.
     */
    private DynamicObject sinSurStd;
    /**
     * Holds the source version before generation. setSinSurFileStdValue replaces it with the
     * generated or updated row. createDefaultSinSurBases copies whatever is held here when it
     * runs.
     */
    private DynamicObject sinSurFileStd;
    private Date bsed;
    /**
     * When rows are generated, this value is copied to any base that has no end date of its own.
     */
    private Date bsled;
    /**
     * The fallback getters call isEmpty on this list, so setting it to null makes them throw
     * NullPointerException.
     */
    private List<SinSurBase> sinSurBases = new ArrayList<>(10);
    /**
     * 生成的档案参数集主键，操作结果按它找回本对象
     */
    private Object pkValue;
    /**
     * 导入行号：导入失败返回使用
     */
    private Integer rowIndex;
    /**
     * 唯一编码：接口失败返回使用
     */
    private Object uniqueCode;

    /**
     * Falls back to the first base's file id when unset, as checkMutex does.
     */
    public Long getSinSurFileId() {
        // A set value is returned even if the bases hold a different one. With no value and no
        // bases the result is null.
        if (sinSurFileId == null && !sinSurBases.isEmpty()) {
            return sinSurBases.get(0).getSinSurFileId();
        }
        return sinSurFileId;
    }

    public void setSinSurFileId(Long sinSurFileId) {
        this.sinSurFileId = sinSurFileId;
    }

    /**
     * Falls back to the first base's file number when unset.
     */
    public String getSinSurFileNumber() {
        if (sinSurFileNumber == null && !sinSurBases.isEmpty()) {
            return sinSurBases.get(0).getSinSurFileNumber();
        }
        return sinSurFileNumber;
    }

    public void setSinSurFileNumber(String sinSurFileNumber) {
        this.sinSurFileNumber = sinSurFileNumber;
    }

    public DynamicObject getSinSurFile() {
        return sinSurFile;
    }

    public void setSinSurFile(DynamicObject sinSurFile) {
        this.sinSurFile = sinSurFile;
    }

    public Long getSinSurStdId() {
        return sinSurStdId;
    }

    public void setSinSurStdId(Long sinSurStdId) {
        this.sinSurStdId = sinSurStdId;
    }

    public String getSinSurStdName() {
        return sinSurStdName;
    }

    public void setSinSurStdName(String sinSurStdName) {
        this.sinSurStdName = sinSurStdName;
    }

    public DynamicObject getSinSurStd() {
        return sinSurStd;
    }

    public void setSinSurStd(DynamicObject sinSurStd) {
        this.sinSurStd = sinSurStd;
    }

    public DynamicObject getSinSurFileStd() {
        return sinSurFileStd;
    }

    public void setSinSurFileStd(DynamicObject sinSurFileStd) {
        this.sinSurFileStd = sinSurFileStd;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public List<SinSurBase> getSinSurBases() {
        return sinSurBases;
    }

    public void setSinSurBases(List<SinSurBase> sinSurBases) {
        this.sinSurBases = sinSurBases;
    }

    /**
     * This is the key that dealOperationResult matches against the operation's error pkValue.
     */
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    /**
     * Falls back to the first base's row index when unset.
     */
    public Integer getRowIndex() {
        if (rowIndex == null && !sinSurBases.isEmpty()) {
            return sinSurBases.get(0).getRowIndex();
        }
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Falls back to the first base's unique code when unset.
     */
    public Object getUniqueCode() {
        if (uniqueCode == null && !sinSurBases.isEmpty()) {
            return sinSurBases.get(0).getUniqueCode();
        }
        return uniqueCode;
    }

    public void setUniqueCode(Object uniqueCode) {
        this.uniqueCode = uniqueCode;
    }
}
