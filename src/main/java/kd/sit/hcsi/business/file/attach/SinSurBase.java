/*
 * Mutable holder for one insured-info row, carrying the file, welfare type, effective period,
 * insured flag, related standard and ledger records, the source version, property entries and
 * extension attributes. Four getters fall back to the attached file or welfare type record when
 * their own field is null, so rows filled by number and name read the same way as rows filled by
 * id. pkValue, boId, rowIndex and uniqueCode hold whatever the caller sets, and nothing here
 * checks them or links them to each other.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 参保信息：一个档案的一个险种。导入按编号和名称填写，接口按id填写，
 * 所以id、编号和名称未设置时取所挂档案或险种上的值。
 */
public class SinSurBase {

    private Long sinSurFileId;
    private String sinSurFileNumber;
    private DynamicObject sinSurFile;
    private Long welfareTypeId;
    private String welfareTypeName;
    private DynamicObject welfareType;
    private Date bsed;
    private Date bsled;
    private Boolean insured;
    private String description;
    private DynamicObject sinSurStd;
    private DynamicObject sinSurFileStd;
    private DynamicObject sinSurFileBaseVersion;
    private List<InsuranceItemEntry> insuranceItemEntries;
    private Long pkValue;
    private Long boId;
    private Integer rowIndex;
    private Object uniqueCode;
    /**
     * 扩展属性：导入的 attribute 和接口的 sinSurFileBaseExtparams
     */
    private Map attribute;

    public Long getSinSurFileId() {
        // A set id always wins, even if it differs from the attached file, and with no id and no
        // file the result is null. Example: with only a file of id 7 attached the result is 7, and
        // after setSinSurFileId(9L) it is 9.
        if (sinSurFileId == null && sinSurFile != null) {
            return sinSurFile.getLong("id");
        }
        return sinSurFileId;
    }

    public void setSinSurFileId(Long sinSurFileId) {
        this.sinSurFileId = sinSurFileId;
    }

    public String getSinSurFileNumber() {
        // This uses the same fallback as the id: the file's number field is read only while no
        // number has been set.
        if (sinSurFileNumber == null && sinSurFile != null) {
            return sinSurFile.getString("number");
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

    public Long getWelfareTypeId() {
        // Falls back to the welfare type record's id while none has been set; an id that was set
        // is returned even if it disagrees with the record.
        if (welfareTypeId == null && welfareType != null) {
            return welfareType.getLong("id");
        }
        return welfareTypeId;
    }

    public void setWelfareTypeId(Long welfareTypeId) {
        this.welfareTypeId = welfareTypeId;
    }

    public String getWelfareTypeName() {
        // The record's name field is read only while no name has been set, so a name that was set
        // is never replaced by the record's name.
        if (welfareTypeName == null && welfareType != null) {
            return welfareType.getString("name");
        }
        return welfareTypeName;
    }

    public void setWelfareTypeName(String welfareTypeName) {
        this.welfareTypeName = welfareTypeName;
    }

    public DynamicObject getWelfareType() {
        return welfareType;
    }

    public void setWelfareType(DynamicObject welfareType) {
        this.welfareType = welfareType;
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

    /**
     * This is a boxed Boolean, so null means the insured flag was never set, and callers that
     * unbox it must check for null first.
     */
    public Boolean isInsured() {
        return insured;
    }

    public void setInsured(Boolean insured) {
        this.insured = insured;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public DynamicObject getSinSurFileBaseVersion() {
        return sinSurFileBaseVersion;
    }

    public void setSinSurFileBaseVersion(DynamicObject sinSurFileBaseVersion) {
        this.sinSurFileBaseVersion = sinSurFileBaseVersion;
    }

    public List<InsuranceItemEntry> getInsuranceItemEntries() {
        return insuranceItemEntries;
    }

    /**
     * The passed list itself is stored, so later changes the caller makes to it show through the
     * getter.
     */
    public void setInsuranceItemEntries(List<InsuranceItemEntry> insuranceItemEntries) {
        this.insuranceItemEntries = insuranceItemEntries;
    }

    /**
     * 新建一条参保属性（每次调用都是新对象）
     */
    public InsuranceItemEntry getInsuranceItemEntry() {
        // The new entry is not added to insuranceItemEntries; the caller fills it and adds it to a
        // list itself.
        return new InsuranceItemEntry();
    }

    public Long getPkValue() {
        return pkValue;
    }

    public void setPkValue(Long pkValue) {
        this.pkValue = pkValue;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(Object uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public Map getAttribute() {
        return attribute;
    }

    public void setAttribute(Map attribute) {
        this.attribute = attribute;
    }

    /**
     * setAttribute and setSinSurFileBaseExtParams write the same field, so whichever runs last
     * replaces the map set by the other.
     */
    public void setSinSurFileBaseExtParams(Map sinSurFileBaseExtParams) {
        this.attribute = sinSurFileBaseExtParams;
    }
}
