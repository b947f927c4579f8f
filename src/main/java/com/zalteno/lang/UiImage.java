package com.zalteno.lang;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norretix.util.basic.Logger;
import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.util.ImageLoader;

import imu.java.io.File;

/**
 * Image from one of three sources: a ready Bitmap, an Android resource id or a path.
 * Integer.MIN_VALUE means "no resource id" and "" means "no path". Resource and path images are
 * loaded on the first size query, exists() check or draw, then kept in _image.
 */
public class UiImage {
    
    public UiImage ( Bitmap aImage ) {
        // Every constructor sets the id, so the MIN_VALUE sentinel, not the field default of 0,
        // marks a missing resource.
        _resource_id  = Integer.MIN_VALUE;
        _path         = "";
        _image        = aImage;
        _specified_size = null;
    }

    public UiImage ( int aResourceId ) {
        _resource_id = aResourceId;
        _path        = "";
        _image       = null;
        _specified_size = null;
    }
    
    /**
     * aSize must not be null; its width and height are copied into a new Size.
     */
    public UiImage ( int aResourceId , Size aSize ) {        
        _resource_id    = aResourceId;
        _path           = "";
        _image          = null;
        _specified_size = new Size ( aSize.getWidth() , aSize.getHeight() );        
    }
    
    public UiImage ( int aResourceId , int aSpecifiedWidth , int aSpecifiedHeight ) {
        _resource_id    = aResourceId;
        _path           = "";
        _image          = null;
        _specified_size = new Size ( aSpecifiedWidth , aSpecifiedHeight );
    }
    
    public UiImage ( String aPath ) {
        _resource_id    = Integer.MIN_VALUE;
        _path           = aPath;
        _image          = null;
        _specified_size = null;
    }
    
    public UiImage ( String aPath , Size aSize ) {
        _resource_id    = Integer.MIN_VALUE;
        _path           = aPath;
        _image          = null;
        _specified_size = new Size ( aSize.getWidth() , aSize.getHeight() );
    }
    
    public UiImage ( String aPath , int aSpecifiedWidth , int aSpecifiedHeight ) {
        _resource_id    = Integer.MIN_VALUE;
        _path           = aPath;
        _image          = null;
        _specified_size = new Size ( aSpecifiedWidth , aSpecifiedHeight );
    }
    
    /**
     * A bitmap-only image exists when the bitmap is non-null. Otherwise the resource id wins over
     * the path, and a successful check also loads and keeps the image, so this call can be slow.
     */
    public boolean exists () {
        
        boolean result  = true;
        
        if ( ( _resource_id == Integer.MIN_VALUE ) && ( _path == null || _path.equals( "" ) ) ) {
            if ( _image == null ) {
                result  = false;
            }
        }
        else {
            
            if ( _resource_id != Integer.MIN_VALUE ) {
                
                    try {
                        // Without ANDROID_CONTEXT the resource cannot be looked up, so a warning
                        // is logged and false returned.
                        if ( ResourceConfiguration.COMMON.ANDROID_CONTEXT == null ) {
                            Logger.instance().logWarning( 
                                getClass() , 
                                "Failed to load Android Resource since ResourceConfiguration.COMMON.ANDROID_CONTEXT has not been set!" );
                            return false;
                        }
                        else {
                            //  Throws NotFoundException if the resource does not exist
                            ResourceConfiguration.COMMON.ANDROID_CONTEXT.getResources().getString( _resource_id );
                        }
                    }
                    catch ( Resources.NotFoundException ex ) {
                        return false;
                    }
                
            }
            else if ( _path != null && !_path.equals( "" ) ) {
                
                // Only paths containing File.separator are checked on disk; other paths go to
                // ImageLoader unchecked.
                if ( _path.indexOf( File.separator ) >= 0 && !new File( _path ).exists() ) {
                    //  File
                    return false;
                }
                
            }
            
            if ( _image == null ) {
                if ( !doLoadImage() ) {
                    result  = false;
                }
            }
            
        }
        
        return result;
    }
    
    public int getResourceId ( ) {
        return _resource_id;
    }
    
    public String getPath ( ) {
        return _path;
    }
    
    /**
     * Returns -1 when there is no bitmap and none can be loaded. A failed load leaves _image null,
     * so the next call tries again.
     */
    public int getWidth () {
        int result    = -1;
        
        if ( ( _resource_id == Integer.MIN_VALUE ) && ( _path == null || _path.equals( "" ) ) ) {
            if ( _image != null ) {
                result  = _image.getWidth();
            }
        }
        else {
            if ( _image != null || doLoadImage() ) {
                if ( _image != null ) {
                    result  = ( _specified_size != null ) ? _specified_size.getWidth() : _image.getWidth( );
                }
            }
        }
        
        return result;
    }
    
    public int getHeight () {
        int result    = -1;
        
        if ( ( _resource_id == Integer.MIN_VALUE ) && ( _path == null || _path.equals( "" ) ) ) {
            if ( _image != null ) {
                result  = _image.getHeight();
            }
        }
        else {
            if ( _image != null || doLoadImage() ) {
                if ( _image != null ) {
                    result  = ( _specified_size != null ) ? _specified_size.getHeight() : _image.getHeight( );
                }
            }
        }
        
        return result;
    }
    
    /**
     * Draw an image.
     * 
     * @param aGraphics
     *        The graphics used to draw.
     * 
     * @param aDestinationLeft
     *        Draw the image at (aDestinationLeft, aDestinationTop) point.
     *        
     * @param aDestinationTop
     *        Draw the image at (aDestinationLeft, aDestinationTop) point.
     *        
     */

    public void draw ( Canvas aGraphics , int aDestinationLeft , int aDestinationTop ) {
        
        // Does nothing when the canvas is null, there is no source, or loading fails.
        if ( aGraphics != null && ( _image != null || _resource_id != Integer.MIN_VALUE || ( _path != null && !_path.equals( "" ) ) ) )
        {
        
            if ( _image != null || doLoadImage() ) {
                if ( _image != null ) {
                    if ( _specified_size == null ) {
                        // With no specified size getWidth and getHeight give the bitmap's own
                        // size, so the image is drawn unscaled.
                        aGraphics.drawBitmap( _image , new android.graphics.Rect( 0 , 0 , _image.getWidth() , _image.getHeight() ) , new android.graphics.Rect( aDestinationLeft , aDestinationTop , getWidth() + aDestinationLeft , getHeight() + aDestinationTop ) , null );
                    }
                    else {
                        aGraphics.drawBitmap( _image , new android.graphics.Rect( 0 , 0 , _image.getWidth() , _image.getHeight() ) , new android.graphics.Rect( aDestinationLeft , aDestinationTop , _specified_size.getWidth() + aDestinationLeft , _specified_size.getHeight() + aDestinationTop ) , null );
                    }
                }
            }
        }
        
    }

    /**
     * Scale and draw an image to the destination graphics object.  Keep the same width and height.  Destination graphics will determine the cropping boundary ( i.e. a destination of 1/4 of the original image size will only draw 1/4 of the image ).  A source image smaller than the destination image size will only draw at the specified ( x , y ) position.
     * 
     * @param aGraphics
     *        The destination graphics used to draw.
     * 
     * @param aX
     *        Draw the image at (aX, aY) point.
     *        
     * @param aY
     *        Draw the image at (aX, aY) point.
     *        
     * @param aWidth
     *        Draw the image to this width.
     *        
     * @param aHeight
     *        Draw the image to this height.
     *        
     */    
    public void scaleAndDrawTo ( Canvas aGraphics , int aX , int aY , int aWidth , int aHeight ) {
        // The source region is the whole image. Calling getWidth here may load the image first.
        scaleAndDrawTo ( aGraphics , aX , aY , aWidth , aHeight , 0 , 0 , getWidth() , getHeight() );
    }

    /**
     * Scale and draw an image to the destination graphics object.  Keep the same width and height.  Destination graphics will determine the cropping boundary ( i.e. a destination of 1/4 of the original image size will only draw 1/4 of the image ).  A source image smaller than the destination image size will only draw at the specified ( x , y ) position.
     * 
     * @param aGraphics
     *        The destination graphics used to draw.
     * 
     * @param aX
     *        Draw the image at (aX, aY) point.
     *        
     * @param aY
     *        Draw the image at (aX, aY) point.
     *        
     * @param aWidth
     *        Draw the image to this width.
     *        
     * @param aHeight
     *        Draw the image to this height.
     *        
     * @param aAlphaValue
     * 
     * Draw with this alpha value.  The range is 0 to 255
     * 
     */    
    public void scaleAndDrawTo ( Canvas aGraphics , int aX , int aY , int aWidth , int aHeight , int aAlphaValue ) {
        scaleAndDrawTo ( aGraphics , aX , aY , aWidth , aHeight , 0 , 0 , getWidth() , getHeight() , aAlphaValue );
    }

    /**
     * Scale and draw an image to the destination graphics object.  Keep the same width and height.  Destination graphics will determine the cropping boundary ( i.e. a destination of 1/4 of the original image size will only draw 1/4 of the image ).  A source image smaller than the destination image size will only draw at the specified ( x , y ) position.
     * 
     * @param aGraphics
     *        The destination graphics used to draw.
     * 
     * @param aX
     *        Draw the image at (aX, aY) point.
     *        
     * @param aY
     *        Draw the image at (aX, aY) point.
     *        
     * @param aDestinationWidth
     *        Draw the image to this width.
     *        
     * @param aDestinationHeight
     *        Draw the image to this height.
     *        
     * @param aSourceX
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceY
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceWidth
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceHeight
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     */    
    public void scaleAndDrawTo ( Canvas aGraphics , int aX , int aY , int aDestinationWidth , int aDestinationHeight , int aSourceX , int aSourceY , int aSourceWidth , int aSourceHeight ) {
        // Alpha 255 draws fully opaque.
        scaleAndDrawTo ( aGraphics , aX , aY , aDestinationWidth , aDestinationHeight , aSourceX , aSourceY , aSourceWidth , aSourceHeight , 255 );
    }

    /**
     * Scale and draw an image to the destination graphics object.  Keep the same width and height.  Destination graphics will determine the cropping boundary ( i.e. a destination of 1/4 of the original image size will only draw 1/4 of the image ).  A source image smaller than the destination image size will only draw at the specified ( x , y ) position.
     * 
     * @param aGraphics
     *        The destination graphics used to draw.
     * 
     * @param aX
     *        Draw the image at (aX, aY) point.
     *        
     * @param aY
     *        Draw the image at (aX, aY) point.
     *        
     * @param aDestinationWidth
     *        Draw the image to this width.
     *        
     * @param aDestinationHeight
     *        Draw the image to this height.
     *        
     * @param aSourceX
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceY
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceWidth
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aSourceHeight
     *        Crop this (aSourceX, aSourceY, aSourceWidth, aSourceHeight) region to be drawn to (aX, aY, aDestinationWidth, aDestinationHeight).
     *        
     * @param aAlphaValue
     * 
     * Draw with this alpha value.  The range is 0 to 255
     * 
     */    
    public void scaleAndDrawTo ( Canvas aGraphics , int aX , int aY , int aDestinationWidth , int aDestinationHeight , int aSourceX , int aSourceY , int aSourceWidth , int aSourceHeight , int aAlphaValue ) {
        
        if ( aGraphics != null && ( _image != null || _resource_id != Integer.MIN_VALUE || ( _path != null && !_path.equals( "" ) ) ) ) {
        
            if ( _image != null || doLoadImage() ) {
                if ( _image != null ) {
                    
                    // A destination or source size of 0 means "use the image's own size".
                    if ( aDestinationWidth == 0 ) {
                        aDestinationWidth   = getWidth();
                    }
                    
                    if ( aDestinationHeight == 0 ) {
                        aDestinationHeight  = getHeight();
                    }
                    
                    if ( aSourceWidth == 0 ) {
                        aSourceWidth    = getWidth();
                    }
                    
                    if ( aSourceHeight == 0 ) {
                        aSourceHeight   = getHeight();
                    }
                    
                    //  Size of the whole image once scaled
                    int aTotalWidth = ( ( aSourceWidth == getWidth() ) ? ( aDestinationWidth ) : ( getWidth() * aDestinationWidth / aSourceWidth ) );
                    // Example: image width 200, source width 50, destination width 100 gives a
                    // total width of 200 * 100 / 50 = 400. When the source covers the whole image,
                    // the total is just the destination size.
                    int aTotalHeight = ( ( aSourceHeight == getHeight() ) ? ( aDestinationHeight ) : ( getHeight() * aDestinationHeight / aSourceHeight ) );
        
                    android.graphics.Rect    orig_rect  = aGraphics.getClipBounds();
                    // All-zero clip bounds are treated as "no clip" and widened to the whole
                    // canvas, so the intersect below does not reject everything.
                    if ( orig_rect.left == 0 && orig_rect.top == 0 && orig_rect.right == 0 && orig_rect.bottom == 0 ) {
                        orig_rect.right     = aGraphics.getWidth();
                        orig_rect.bottom    = aGraphics.getHeight();
                    }
                    
                    android.graphics.Rect    new_rect   = new android.graphics.Rect( aX , aY , aX + aDestinationWidth , aY + aDestinationHeight );
                    // intersect shrinks new_rect in place to its visible part. When the
                    // destination lies fully outside the clip, nothing is drawn.
                    if ( new_rect.intersect( orig_rect ) ) {
                        // Restoring to saved_count in finally keeps the clipRect from applying to
                        // later drawing on this canvas, even when drawing throws.
                        int     saved_count = aGraphics.save( Canvas.CLIP_SAVE_FLAG );
                        try {
                            
                            aGraphics.clipRect( new_rect );
                            Paint    paint   = new Paint( );
                            
                            paint.setAlpha( aAlphaValue );
                            
                            if ( getWidth() == aTotalWidth && getHeight() == aTotalHeight ) {
                                // Unscaled case: the bitmap is shifted left and up by the source
                                // offset so the source region lands at (aX, aY). With aSourceX 30
                                // it is drawn at aX - 30.
                                aGraphics.drawBitmap( _image , aX - ( aTotalWidth * aSourceX / getWidth() ) , aY - ( aTotalHeight * aSourceY / getHeight() ) , paint );
                            }
                            else {
                                // Scaled case: the offset is scaled too. For image width 200,
                                // total width 400 and aSourceX 50, the left edge is aX - 400 * 50
                                // / 200 = aX - 100.
                                aGraphics.drawBitmap( _image , new android.graphics.Rect( 0 , 0 , getWidth() , getHeight() ) , new android.graphics.Rect( aX - ( aTotalWidth * aSourceX / getWidth() ) , aY - ( aTotalHeight * aSourceY / getHeight() ) , aX - ( aTotalWidth * aSourceX / getWidth() ) + aTotalWidth , aY - ( aTotalHeight * aSourceY / getHeight() ) + aTotalHeight ) , paint );
                            }
                            
                        } catch (Throwable ex) {
                            //  Suppress
                        } finally {
                            aGraphics.restoreToCount( saved_count );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Load this image.
     */
    private boolean doLoadImage ( ) {
        
        // Returns true only when a bitmap was put into _image. On a missing context, an unknown
        // resource or a missing path file it returns false and leaves _image untouched.
        boolean result = false;
        
        if ( ( _resource_id != Integer.MIN_VALUE ) || ( _path != null && !_path.equals( "" ) ) ) {
            
            if ( _resource_id != Integer.MIN_VALUE ) {
                
                try {
                    
                    if ( ResourceConfiguration.COMMON.ANDROID_CONTEXT == null ) {
                        Logger.instance().logWarning( 
                            getClass() , 
                            "Failed to load Android Resource since ResourceConfiguration.COMMON.ANDROID_CONTEXT has not been set!" );
                        return result;
                    }
                    else {
                        //  Throws NotFoundException if the resource does not exist
                        ResourceConfiguration.COMMON.ANDROID_CONTEXT.getResources().getString( _resource_id );
                    }
                }
                catch ( Resources.NotFoundException ex ) {
                    return result;
                }
            }
            else if ( _path != null && !_path.equals( "" ) ) {
                if ( _path.indexOf( File.separator ) >= 0 && !new File( _path ).exists() ) {
                    //  File
                    return result;
                }
            }

            // With no specified size ImageLoader is asked for the natural size; otherwise for the
            // specified width and height.
            if ( _specified_size == null ) {
                _image = ( _resource_id != Integer.MIN_VALUE ) ?
                         ( ImageLoader.instance().loadImage( _resource_id ) ) :
                         ( ImageLoader.instance().loadImage( _path ) );
            }
            else {
                _image = ( _resource_id != Integer.MIN_VALUE ) ?
                         ( ImageLoader.instance().loadImage( _resource_id , _specified_size.getWidth() , _specified_size.getHeight() ) ) :
                         ( ImageLoader.instance().loadImage( _path , _specified_size.getWidth() , _specified_size.getHeight() ) );
            }
            
            if ( _image != null ) {
                result  = true;
            }
            
            // After a sized load the requested size is replaced by the bitmap's actual size.
            // getWidth, getHeight and draw then report what ImageLoader returned, not what was
            // asked for.
            if ( result && _specified_size != null ) {
                _specified_size = new Size ( _image.getWidth( ) , _image.getHeight( ) );
            }
        }
        
        return result;
    }
    
    /**
     * These defaults are overwritten by every constructor.
     */
    private int _resource_id                          = 0;
    private String _path                                = "";
    private Bitmap _image                               = null;
    private Size _specified_size                      = null;
    
}
