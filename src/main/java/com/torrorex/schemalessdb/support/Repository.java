package com.torrorex.schemalessdb.support;

import com.torrorex.schemalessdb.config.BaseConfig;
import com.torrorex.schemalessdb.object.Condition;
import com.torrorex.schemalessdb.object.Entity;
import com.torrorex.schemalessdb.object.KeyTuple;

import java.util.List;

/**
 * <p>
 *     抽象数据库操作，实现改接口实现该无schema的db服务
 * </p>
 *
 */
public interface Repository {

    /**
     * 初始化数据仓库
     *
     * @param baseConfig 数据仓库相关配置
     */
    void init(BaseConfig baseConfig);

    /**
     * 向指定表中添加一条记录
     *
     * @param tableName 表名
     * @param entity    记录体
     */
    void add(String tableName, Entity entity);

    /**
     * 向指定表中批量添加记录
     *
     * @param tableName 表名
     * @param entityList 记录实体集合
     */
    void batchAdd(String tableName, List<Entity> entityList);

    /**
     * 按主键(或分区键)和排序键(如有)获取单行数据
     *
     * @param tableName 表名
     * @param keyTuple 封装了主/分区键和可选的排序键的信息
     * @return 返回查询到的数据，如果没找到则返回null
     */
    Entity get(String tableName, KeyTuple keyTuple);

    /**
     * 按主键(或分区键)和排序键(如有)删除一条数据
     * @param tableName 表名
     * @param keyTuple 封装了主/分区键和可选的排序键的信息
     */

    void delete(String tableName, KeyTuple keyTuple);

    /**
     * 按记录的memo为查询表达式，查询（scan）出符合表达式的全部数据
     *
     * @param tableName 表名
     * @param condition 查询表达式包装对象
     * @return 返回符合表达式的全部记录
     */
    List<Entity> query(String tableName, Condition condition);

    /**
     * 分页检索记录
     *
     * @param tableName 表名
     * @param condition 查询表达式对象
     * @param page 页码，从1开始
     * @param size 页面大小
     * @return 返回分页后的结果集
     */
    List<Entity> queryByPage(String tableName, Condition condition, int page, int size);

}
