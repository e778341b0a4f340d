package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The sale event a goods detail belongs to, stored under its goodsId.
 */
@Table(name = "ActivityVo")
public class ActivityVo extends AbstractBaseObj {
    @Id(column = "_id")
    private int id;
    @Column(column = "goodsId")
    private long goodsId;
}
