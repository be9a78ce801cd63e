/*
 * Prepares a calculation that starts from the deduction-change link of the result page, working
 * from given task ids rather than from period and company sets. checkDataForBase loads those tasks
 * and the files listed for each task in the calTaskToFileMap extension parameter. It groups both
 * by period and insured company in the inherited tables, and also fills the two caller maps with
 * period and company objects. The grouped tasks then go with apiResult to the filter helper, and
 * its result is returned as the task ids to keep.
 */
package kd.sit.hcsi.business.cal.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * 社保福利经办系统 - 核算服务实现 - 从核算结果呈现页面扣款异动的链接发起
 * </p>
 */
public class CalServiceImplForViewUpdate extends AbsCalService{

    protected static final Log log = LogFactory.getLog(CalServiceImplForViewUpdate.class);//日志
    private Set<Long> taskIds;

    public CalServiceImplForViewUpdate(String pageId, Set<Long> taskIds, Map<String, Object> extendParams, String opKey) {
        // The parent receives empty id sets; the tasks to calculate are held in taskIds and read
        // only in checkDataForBase.
        super(pageId, new HashSet<>(0), new HashSet<>(0), extendParams);
        this.calType = "4";
        this.opKey = opKey;
        this.taskIds = taskIds;
    }

    @Override
    public Set<Long> checkDataForBase(Map<Long, DynamicObject> periodIdAndInfoMap, Map<Long, DynamicObject> insuredCompanyIdAndInfoMap){
        //查询所有任务
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_sinsurtask");
        QFilter filter = new QFilter("id","in",this.taskIds);
        DynamicObject[] taskDys = helper.loadDynamicObjectArray(filter.toArray());
        //获取任务对应的档案数据
        Map<Long,Set<Long>> calTaskToFileMap = (Map)extendParams.get("calTaskToFileMap");
        // Collects the union of every task's file ids so that all files are read in one query;
        // null or empty sets are skipped.
        Set<Long> allFileIdSet = new HashSet<>(16);
        for(Set<Long> idSet : calTaskToFileMap.values()){
            if(CollectionUtils.isNotEmpty(idSet)){
                allFileIdSet.addAll(idSet);
            }
        }
        helper.setEntityName("hcsi_sinsurfile");
        DynamicObjectCollection files = helper.queryOriginalCollection("id,boid," +
                        "welfarepayertheory.id,welfarepayer.id," +
                        "welfarepayertheory.name,welfarepayer.name"
                ,
                new QFilter[]{new QFilter("id","in",allFileIdSet)}
        );
        // Indexes the files by id so each task can pick its own; ids named in the map but not
        // returned by the query are dropped silently below.
        Map<Long,DynamicObject> fileMap = files.stream().collect(Collectors.toMap(file -> file.getLong("id"),file -> file));
        //把任务放入成员变量中
        for(DynamicObject taskDy : taskDys){
            //获取期间对象
            DynamicObject periodDy = taskDy.getDynamicObject("sinsurperiod");
            //获取参保公司对象
            DynamicObject insuredCompanyDy = taskDy.getDynamicObject("welfarepayer");
            //获取任务集合
            List<DynamicObject> taskList = periodIdAndCompanyIdTaskDyTable.get(periodDy.getLong("id"),insuredCompanyDy.getLong("id"));
            //集合为空，初始化集合数据
            if(taskList == null){
                taskList = new ArrayList<>(10);
                // Tasks that share a period and insured company land in one list; for example, two
                // tasks of the same period and company give one cell holding both tasks.
                periodIdAndCompanyIdTaskDyTable.put(periodDy.getLong("id"),insuredCompanyDy.getLong("id"),taskList);
            }
            //添加任务到任务集合
            taskList.add(taskDy);
            //把期间和参保公司放到集合中
            periodIdAndInfoMap.put(periodDy.getLong("id"),taskDy.getDynamicObject("sinsurperiod"));
            insuredCompanyIdAndInfoMap.put(insuredCompanyDy.getLong("id"),taskDy.getDynamicObject("welfarepayer"));
            //放入任务对应的档案数据
            Set<Long> fileIdSet = calTaskToFileMap.get(taskDy.getLong("id"));
            List<DynamicObject> fileList = new ArrayList<>(fileIdSet.size());
            for(Long fileId : fileIdSet){
                DynamicObject file = fileMap.get(fileId);
                if(file != null) {fileList.add(file);}
            }
            // The cell keeps the files of every task of its period and insured company.
            List<DynamicObject> cellFileList = periodIdAndCompanyIdToHisFileMap.get(periodDy.getLong("id"),insuredCompanyDy.getLong("id"));
            // Appends the files already stored for this cell, so the new list replaces the cell
            // without losing earlier tasks. For example, task A with 3 files and then task B with
            // 2 files in the same cell leaves 5 files.
            if(cellFileList != null) {fileList.addAll(cellFileList);}
            periodIdAndCompanyIdToHisFileMap.put(taskDy.getLong("sinsurperiod.id"),
                    taskDy.getLong("welfarepayer.id"),fileList);
        }
        //使用接口校验，对核算任务进行过滤
        return SocialInsuranceCalFilterHelper.filterCallingTask(periodIdAndCompanyIdTaskDyTable,apiResult);
    }
}
