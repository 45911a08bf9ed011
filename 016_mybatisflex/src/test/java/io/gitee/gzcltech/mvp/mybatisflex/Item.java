/*
 * Entity for the mvp_flex_item table whose id the database generates. The two-argument constructor
 * leaves id null so an insert lets the key be assigned, and the boxed qty can stay null so a
 * selective update skips it.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;

@Table("mvp_flex_item")
public class Item {
    /**
     * KeyType.Auto matches the AUTO_INCREMENT primary key the test creates.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;
    private String name;
    private Integer qty;

    public Item() {
    }

    public Item(String name, Integer qty) {
        this.name = name;
        this.qty = qty;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }
}
