package com.galmeto.kkbasiclib.callback;

/**
 * 类说明： 对传递的对象进行测试
 */
public interface ItemPredicate<T> {

    /**
     * 根据参数校验
     * @param param 参数
     * @return 参数是否满足其自身的校验规则
     */
    boolean matches(T param);
}
