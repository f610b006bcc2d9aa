package info.pelnono.master.bean;

/**
 * 设计师的样板房列表，与 ManagerHouseCaseBean 相同
 */
public class DesignerHouseCase extends ManagerHouseCaseBean {
}
