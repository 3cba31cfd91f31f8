/*
 * Stores free-text tags for each product in product_tag and finds on-sale products by tag.
 */
package com.campus.mapper;

import com.campus.entity.ProductTag;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ProductTagMapper {

    @Select("SELECT * FROM product_tag WHERE product_id = #{productId}")
    List<ProductTag> findByProductId(Long productId);

    @Insert("INSERT INTO product_tag (product_id, tag_name) VALUES (#{productId}, #{tagName})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(ProductTag productTag);

    /**
     * Clears every tag of a product at once, since there is no per-tag delete here.
     */
    @Delete("DELETE FROM product_tag WHERE product_id = #{productId}")
    int deleteByProductId(Long productId);

    /**
     * The foreach expands the list into IN (?, ?, ...), so a product matches if it has any one of
     * the tags, and DISTINCT returns its id once even when several match; an empty list renders IN
     * (), which the database rejects.
     */
    @Select("<script>SELECT DISTINCT p.id FROM t_product p INNER JOIN product_tag pt ON p.id = pt.product_id " +
            "WHERE pt.tag_name IN <foreach collection='tags' item='tag' open='(' separator=',' close=')'>#{tag}</foreach> AND p.status = 1</script>")
    List<Long> findProductIdsByTags(@Param("tags") List<String> tags);
}
