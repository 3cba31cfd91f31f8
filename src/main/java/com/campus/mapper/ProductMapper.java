/*
 * Maps t_product rows to Product objects through MyBatis annotation SQL for lookups, listing,
 * keyword search, writes, counters and dashboard statistics, with each #{...} bound as a statement
 * parameter and each write returning the affected row count. The optimistic-lock status change
 * only matches when both the stored version and the stored status still equal what the caller
 * read, so a return of 0 means the row changed meanwhile and must be re-read. The category
 * distribution uses a LEFT JOIN, so products with no matching sys_category row are counted under a
 * null name.
 */
package com.campus.mapper;

import com.campus.entity.Product;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface ProductMapper {

    /**
     * Returns null when no row has this id.
     */
    @Select("SELECT * FROM t_product WHERE id = #{id}")
    Product findById(Long id);

    @Select("SELECT * FROM t_product WHERE seller_id = #{sellerId}")
    List<Product> findBySellerId(Long sellerId);

    @Select("SELECT * FROM t_product WHERE status = #{status}")
    List<Product> findByStatus(Integer status);

    @Select("SELECT * FROM t_product WHERE category_id = #{categoryId}")
    List<Product> findByCategoryId(Integer categoryId);

    @Select("SELECT * FROM t_product WHERE status = 1 ORDER BY create_time DESC")
    List<Product> findAllOnSale();

    /**
     * The keyword is wrapped in % on both sides, so "desk" matches a title such as "Study desk
     * lamp"; a % or _ inside the keyword also acts as a wildcard, and only rows with status 1 are
     * returned.
     */
    @Select("SELECT * FROM t_product WHERE title LIKE CONCAT('%', #{keyword}, '%') AND status = 1")
    List<Product> searchByTitle(String keyword);

    /**
     * The generated key is written back into product.id, so the caller can read the new id once
     * this returns 1.
     */
    @Insert("INSERT INTO t_product(seller_id, title, description, price, category_id, main_image, images, status, view_count, create_time, update_time) " +
            "VALUES(#{sellerId}, #{title}, #{description}, #{price}, #{categoryId}, #{mainImage}, #{images}, #{status}, #{viewCount}, #{createTime}, #{updateTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Product product);

    /**
     * Every listed column is overwritten from the object, so null fields become NULL; seller_id,
     * create_time and version are left unchanged.
     */
    @Update("UPDATE t_product SET title=#{title}, description=#{description}, price=#{price}, category_id=#{categoryId}, " +
            "main_image=#{mainImage}, images=#{images}, status=#{status}, view_count=#{viewCount}, update_time=#{updateTime} WHERE id=#{id}")
    int update(Product product);

    /**
     * The increment happens inside one SQL statement, so concurrent views are not lost to a
     * read-then-write race in Java.
     */
    @Update("UPDATE t_product SET view_count = view_count + 1 WHERE id = #{id}")
    int incrementViewCount(Long id);

    /**
     * update_time comes from the database clock rather than from the caller.
     */
    @Update("UPDATE t_product SET status = #{status}, update_time = NOW() WHERE id = #{id}")
    int updateStatus(@Param("id") Long id, @Param("status") Integer status);

    @Delete("DELETE FROM t_product WHERE id = #{id}")
    int deleteById(Long id);

    @Select("SELECT * FROM t_product ORDER BY create_time DESC")
    List<Product> findAll();

    @Select("SELECT COUNT(*) FROM t_product")
    int countAll();

    @Select("SELECT COUNT(*) FROM t_product WHERE status = #{status}")
    int countByStatus(Integer status);

    // 乐观锁更新商品状态
    @Update("UPDATE t_product SET status = #{newStatus}, version = version + 1, update_time = NOW() WHERE id = #{id} AND version = #{version} AND status = #{expectedStatus}")
    int updateStatusWithOptimisticLock(@Param("id") Long id, 
                                       @Param("newStatus") Integer newStatus, 
                                       @Param("version") Integer version,
                                       @Param("expectedStatus") Integer expectedStatus);

    // 查询商品分类分布
    @Select("SELECT c.name, COUNT(p.id) as value " +
            "FROM t_product p " +
            "LEFT JOIN sys_category c ON p.category_id = c.id " +
            "GROUP BY c.id, c.name")
    List<Map<String, Object>> selectCategoryDistribution();
}
