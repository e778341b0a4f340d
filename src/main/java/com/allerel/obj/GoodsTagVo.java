package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A tag or information line of a goods detail, stored under its goodsId.
 */
@Table(name = "GoodsTagVo")
public class GoodsTagVo extends AbstractBaseObj {
    @Id(column = "_id")
    private int id;
    @Column(column = "goodsId")
    private long goodsId;
}
