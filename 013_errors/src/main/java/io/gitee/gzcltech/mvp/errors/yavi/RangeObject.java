/*
 * Carries a number, its two bounds and whether each bound is inclusive, so a Yavi validator can
 * check a range as one object. create fills every field, and valid does the comparison.
 */
package io.gitee.gzcltech.mvp.errors.yavi;

public class RangeObject {


    private Double value,min,max;
    private boolean includeMin, includeMax;

    public boolean valid(){
        // A missing value or a missing bound counts as out of range rather than throwing.
        if(this.value == null || this.max ==null || this.min==null){
            return false;
        }
        // With value 5 and min 5, compareTo gives 0, so an inclusive min passes and an exclusive
        // min fails.
        if(this.includeMin) {
            if(this.value.compareTo(this.min) <0 ) {
                return false;
            }
        }else{
            if(this.value.compareTo(this.min) <=0 ) {
                return false;
            }
        }
        // Double.compareTo orders NaN above every other value, so a NaN value fails against any
        // max that is not NaN.
        if(this.includeMax) {
            if(this.value.compareTo(this.max) >0 ) {
                return false;
            }
        }else{
            if(this.value.compareTo(this.max)>=0) {
                return false;
            }
        }
        return true;
    }

    public  static  RangeObject create(Double value,Double min,Double max,boolean includeMin,boolean includeMax){
        RangeObject object = new RangeObject();
        object.setValue(value);
        object.setMin(min);
        object.setMax(max);
        object.setIncludeMax(includeMax);
        object.setIncludeMin(includeMin);
        return object;
    }

    public Double getValue() {
        return value;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }

    public boolean isIncludeMin() {
        return includeMin;
    }

    public boolean isIncludeMax() {
        return includeMax;
    }


    public void setValue(Double value) {
        this.value = value;
    }

    public void setMin(Double min) {
        this.min = min;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public void setIncludeMin(boolean includeMin) {
        this.includeMin = includeMin;
    }

    public void setIncludeMax(boolean includeMax) {
        this.includeMax = includeMax;
    }
}
