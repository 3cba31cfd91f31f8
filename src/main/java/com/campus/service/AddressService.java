/*
 * Manages a user's shipping addresses by passing each call to AddressMapper. The methods that can
 * make an address the default first clear the user's existing default and then write. Clearing and
 * writing run in one transaction so they commit together. Reads and deletion pass through
 * unchanged.
 */
package com.campus.service;

import com.campus.entity.Address;
import com.campus.mapper.AddressMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 收货地址 Service
 */
@Service
public class AddressService {

    @Autowired
    private AddressMapper addressMapper;

    /**
     * 查询当前用户所有收货地址
     */
    public List<Address> findMyAddresses(Long userId) {
        return addressMapper.findByUserId(userId);
    }

    /**
     * 新增收货地址
     */
    @Transactional
    public void addAddress(Address address) {
        // 如果设为默认地址，先把该用户其他地址取消默认
        if (address.getIsDefault() != null && address.getIsDefault() == 1) {
            // The clear runs before the insert so it cannot remove the new row's default flag, and
            // it relies on the address already carrying its userId.
            addressMapper.clearDefault(address.getUserId());
        } else {
            // 如果用户没有地址，自动设为默认
            List<Address> existing = addressMapper.findByUserId(address.getUserId());
            if (existing.isEmpty()) {
                // A user with no addresses who adds one with isDefault null or 0 gets isDefault 1,
                // so their first address becomes the default.
                address.setIsDefault(1);
            } else {
                // Any isDefault other than 1, including null, is stored as 0 once the user already
                // has addresses.
                address.setIsDefault(0);
            }
        }
        addressMapper.insert(address);
    }

    /**
     * 修改收货地址
     */
    @Transactional
    public void updateAddress(Address address) {
        if (address.getIsDefault() != null && address.getIsDefault() == 1) {
            addressMapper.clearDefault(address.getUserId());
        }
        addressMapper.update(address);
    }

    /**
     * 删除收货地址
     */
    public void deleteAddress(Long id, Long userId) {
        addressMapper.delete(id, userId);
    }

    /**
     * 设为默认地址
     */
    @Transactional
    public void setDefault(Long id, Long userId) {
        // The order matters: clearing after setDefault would remove the flag just set on this
        // address.
        addressMapper.clearDefault(userId);
        addressMapper.setDefault(id, userId);
    }

    /**
     * 根据ID查询地址
     */
    public Address findById(Long id) {
        return addressMapper.findById(id);
    }
}
