package kd.sit.hcsi.business.cal.constants;

/**
 *社保福利经办系统 - 人员核算识别角标常量类
 **/
public class CalPersonConstants {

    /**
     * 表单传参-已选的【基数标准】的数据ID
     */
    public static final String FORM_SHOW_PARAMETER_STANDARD_KEY = "insuredStandardVIds";
    /**
     * 人员核算识别动态属性 - 个人为多选基础字段（包含2个基础字段：基础字段ID、基础字段名称）
     */
    public static final String MUL_BASE_DATA_ID = "fbasedataid.id";
    /**
     * Name property of the same multi-select base field. It is read together with
     * MUL_BASE_DATA_ID.
     */
    public static final String MUL_BASE_DATA_NAME = "fbasedataid.name";

    /**
     * 动态表单 - 参与核算的方案 - 调整数据的操作
     */
    public static final String DO_ADJUST_DATA_OP = "donothing_adjustdetail";
    /**
     * 动态表单 - 参与核算的方案 - 查看调整数据的操作
     */
    public static final String VIEW_ADJUST_DATA_OP = "donothing_viewadjust";
    /**
     * 动态表单 - 参与核算的方案 - 查看调整数据的操作（增量）
     */
    public static final String VIEW_ADJUSTDATA_OP = "donothing_viewadjustdata";
    /**
     * 动态表单 - 参与核算的方案 - 导入调整数据的操作
     */
    public static final String IMPORT_ADJUST_DATA_OP = "import_adjustdata";
    /**
     * 动态表单 - 参与核算的方案 - 导出调整数据的操作（增量） - 个人
     */
    public static final String VIEW_ADJUSTDATA_EXPORT_OP = "donothing_export";

    /**
     * The class only holds constants and is never instantiated.
     */
    private CalPersonConstants() {
    }

}
